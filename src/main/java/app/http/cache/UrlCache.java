package app.http.cache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * Maps filled by the workers; keyUrls is read under CacheState.lock's read lock and written under
 * its write lock.
 */
public class UrlCache {
    //hostKeys map: key:原来host,value: host的md5值
    final public static Map<String, String> hostKeys = new HashMap<>();
    //keyUrls:   key:hostKeys 里的值的key   value:对应的新的host
    final public static Map<String, List<HttpUrl>> keyUrls = new HashMap<>();
}
