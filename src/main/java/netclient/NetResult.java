/*
 * JSON envelope filled reflectively by Gson: an integer code, a message and a typed data payload,
 * readable only through getters.
 */
package netclient;

public class NetResult<DataType> {


    private int code;

    private String message;

    private DataType data;


    public int getCode() {
        return code;
    }

    public DataType getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
