/*
 * Binds "file/email" to GisCommand with FileResponse as the answer type; it has no Params class,
 * so callers build the fields themselves.
 */
package lv.lanribex.mobile.api;

import lv.lanribex.mobile.api.core.GisCommand;
import lv.lanribex.mobile.models.FileResponse;

/**
 * Asks the server to e-mail a file; fields session_id, language, email and file_id.
 */
public class GetFileCommand extends GisCommand<FileResponse> {
    private static final String METHOD = "file/email";

    public GetFileCommand() {
        super(FileResponse.class, METHOD);
    }
}
