// Stand-in for the app's backend: thrown by a handler to answer at once with a status and message.
package standin;

import org.json.JSONObject;

public class Reply extends RuntimeException {
    private static final long serialVersionUID = 1L;
    public final JSONObject body;

    public Reply(int status, String message) {
        super(message, null, false, false);
        body = Backend.envelope(status, message, "");
    }
}
