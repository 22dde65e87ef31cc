/*
 * Holds a push message as three values: an int object type, an int operation and a string payload.
 * It converts to and from org.json objects under the keys "obj", "op" and "data". formJsonObject
 * fills in the instance it is called on and returns it, rather than building a new message.
 */
package com.valvifen.android.resource.persist;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

    /**
     * These key names are shared by toJSONObject and formJsonObject, so renaming one breaks the
     * round trip between the two.
     */
    private static final String OBJ = "obj";
    private static final String OP = "op";
    private static final String DATA = "data";
    // 对象类型
    private int obj;
    // 操作类型
    private int op;
    // 操作数据
    private String data;

    public PushMessage(int obj, int op, String data) {
        super();
        this.obj = obj;
        this.op = op;
        this.data = data;
    }

    public int getObj() {
        return obj;
    }

    public void setObj(int obj) {
        this.obj = obj;
    }

    public int getOp() {
        return op;
    }

    public void setOp(int op) {
        this.op = op;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PushMessage [obj=" + obj + ", op=" + op + ", data=" + data + "]";
    }

    public JSONObject toJSONObject() {
        return toJSONObject(new JSONObject());
    }

    /**
     * Writes the three fields into the given object, replacing any keys with the same name, and
     * returns that same object. A JSONException is only printed, so the caller still gets the
     * object back.
     */
    public JSONObject toJSONObject(JSONObject json) {
        try {
            json.put(OBJ, getObj());
            json.put(OP, getOp());
            json.put(DATA, getData());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Returns null when str is not valid JSON. Otherwise it returns this instance, updated by the
     * JSONObject overload.
     */
    public PushMessage formJsonObject(String str) {
        PushMessage msg = null;
        try {
            msg = formJsonObject(new JSONObject(str));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * A key that is missing or JSON null leaves its field unchanged. For example, {"op":2} applied
     * to obj=1, op=0 gives obj=1, op=2. A value that can't be read as an int throws, and any
     * fields already set keep their new values.
     */
    public PushMessage formJsonObject(JSONObject json) {
        try {
            if (!json.isNull(OBJ))
                setObj(json.getInt(OBJ));
            if (!json.isNull(OP))
                setOp(json.getInt(OP));
            if (!json.isNull(DATA))
                setData(json.getString(DATA));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * For example, obj=3 and op=5 give "3,5"; data is not included.
     */
    public String objectToString() {
        StringBuffer sb = new StringBuffer();
        sb.append(obj).append(",");
        sb.append(op);
        return sb.toString();
    }

}
