/*
 * Runs one API request from a Bundle of parameters, with an optional read timeout where null sets
 * none.
 */
package lv.lanribex.mobile.api.core;

import android.os.Bundle;

import lv.lanribex.mobile.api.APIException;
import lv.lanribex.mobile.models.APIResponse;

public interface APICommand<T extends APIResponse> {
	T execute(Bundle params) throws APIException;

	T execute(Bundle params, Integer timeout) throws APIException;
}
