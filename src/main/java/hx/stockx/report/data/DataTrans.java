/*
 * Turns event maps into upload bodies by placing them inside a CommonData envelope. Batched app
 * events go under et as a list, while a single ad or dsp event goes under kv. Each method returns
 * null for null input.
 */
package hx.stockx.report.data;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Description : 所有的数据转换在这里处理
 */

public class DataTrans {

    /**
     * dsp 个性化实现体
     * @param paramater
     * @return
     */
    public static HashMap<String, Object> getDspData(HashMap<String, Object> paramater){
        HashMap<String, Object> result;
        if (paramater != null) {
            result = new CommonData().initDspCommonData();
            result.put("kv", paramater);
            return result;

        }
        return null;
    }

    public static HashMap<String, Object> getAdData(HashMap<String, Object> paramater) {
        HashMap<String, Object> result;

        if (paramater != null) {
            result = new CommonData().initAdCommonData();
            //如果ln 在第一个部分那么把ln 定义为外层
            if (paramater.containsKey("ln")) {
                // ln and la move from the event map to the envelope's top level and are removed
                // from kv, so each appears once; the passed map is changed.
                Object ln = paramater.remove("ln");
                result.put("ln", ln);
            }
            //如果la 在第一个部分那么把la 定义为外层
            if (paramater.containsKey("la")) {
                Object la = paramater.remove("la");
                result.put("la", la);
            }
            result.put("kv", paramater);

            return result;
        }
        return null;
    }

    public static HashMap<String, Object> getData(ArrayList<HashMap<String, Object>> paramater) {
        HashMap<String, Object> result;
        if (paramater != null) {
            result = new CommonData().initCommonData();
            result.put("et", paramater);
            return result;
        }
        return null;
    }
}
