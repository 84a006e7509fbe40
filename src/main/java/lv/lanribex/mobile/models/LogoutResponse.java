package lv.lanribex.mobile.models;

/**
 * Carries only the success flag and message.
 */
public class LogoutResponse extends APIResponse.BaseResponse {
}
