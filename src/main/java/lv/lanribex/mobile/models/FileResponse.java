package lv.lanribex.mobile.models;

/**
 * Answer to a request to e-mail a file; only the success flag and message.
 */
public class FileResponse extends APIResponse.BaseResponse {
}
