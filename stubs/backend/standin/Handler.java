// Stand-in for the app's backend: one endpoint, answering a request with a JSON envelope.
package standin;

import org.json.JSONObject;

public interface Handler {
    /** Returns the envelope to send (see Backend.ok / Backend.envelope); may throw a Reply. */
    JSONObject handle(Request r) throws Exception;
}
