/*
 * Holds JSON, OkHttp's media type for JSON text in UTF-8.
 */
package lk.trackme.admin;

import com.squareup.okhttp.MediaType;

public class Constance {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
}
