/*
 * Holds one row queued for insertion: its type, encoded text and md5 key.
 */
package hx.stockx.report.data;

public class InsertData {

    public String msg;
    public String md5;
    public int type;

    public InsertData(int type, String msg, String md5) {
        this.type = type;
        this.msg = msg;
        this.md5 = md5;
    }

}
