package lk.trackme.admin.pojo;

/**
 * A request's outcome: the HTTP status code and the server's {"message": "..."}.
 */
public class StatusMessage {

    private int statusCode;
    private String message;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
