package json.stream;

import java.io.IOException;

/**
 * IOException subtype carrying only a message.
 */
public final class JsonIoException extends IOException {
    public JsonIoException(String message) {
        super(message);
    }

}
