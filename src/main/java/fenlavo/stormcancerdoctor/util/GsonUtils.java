package fenlavo.stormcancerdoctor.util;

import com.google.gson.Gson;
import com.google.gson.JsonNull;

import java.lang.reflect.Type;

/**
 * GsonUtils工具类 .
 */
public class GsonUtils {

    private static Gson gson = new Gson();

    private GsonUtils() {
    }

    /**
     * 生成json string
     *
     * @param src src
     * @return json格式字符串
     */
    public static String toJsonStr(Object src) {
        return src == null ? gson.toJson(JsonNull.INSTANCE) : gson.toJson(src);
    }

    /**
     * 将json obj string 转化成 对象
     *
     * @param jsonObjStr json obj string
     * @param clazz      对象类型
     * @param <T>        对象类型
     * @return 对象类型obj
     */
    public static <T> T parseJsonObjStr(String jsonObjStr, Class<T> clazz) {
        return gson.fromJson(jsonObjStr, clazz);
    }

    /**
     * 将json arr string 转化成 对象
     *
     * @param jsonArrStr json arr string
     * @param type       对象类型的type,<br>如：new TypeToken<List<UserInfo>>(){}.getType()<br>或new
     *                   TypeToken<Map<String, String>>(){}.getType()
     * @param <T>        对象类型
     * @return 对象类型obj
     */
    public static <T> T parseJsonArrStr(String jsonArrStr, Type type) {
        return gson.fromJson(jsonArrStr, type);
    }


}
