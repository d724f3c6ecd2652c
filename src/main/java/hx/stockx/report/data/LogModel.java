/*
 * Pairs md5 keys with their decoded rows; both lists start empty.
 */
package hx.stockx.report.data;

import java.util.ArrayList;
import java.util.HashMap;

public class LogModel {

    public ArrayList<String> md5List = new ArrayList<>();
    public ArrayList<HashMap<String, Object>> data = new ArrayList<>();

}
