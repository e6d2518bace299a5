/*
 * Turns an OkGo HTTP response into the typed payload of a JSON envelope. The body is read once and
 * parsed twice: once as the envelope for its status and message, and once to pull the Data field
 * into the type argument fixed by the concrete subclass. After parsing, it throws for a 401, for
 * any other non-2xx status, or when the envelope reports failure, and otherwise returns the data.
 */
package com.selrero.chat.network;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.request.base.Request;
import com.selrero.chat.network.bean.response.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class JsonCallback<T> extends AbsCallback<T> {

    private static String TAG = "JsonCallback";

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        super.onStart(request);
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody responseBody = response.body();
        // With no body the method returns null before any status check.
        if (responseBody == null) return null;
        // string() consumes the body, so the text is kept here and both parses read this copy.
        String responseBodyString = responseBody.string();

        Gson gson = new Gson();

        //获取BaseResponse
        BaseResponse<T> baseResponse = gson.fromJson(responseBodyString, new TypeToken<BaseResponse<T>>(){}.getType());

        //获取子类Data
        Type genType = getClass().getGenericSuperclass();//获取子类的type
        // The cast needs the immediate superclass to be parameterized, as in new
        // JsonCallback<UserInfo>(){}; a raw subclass fails here with a ClassCastException.
        Type type = ((ParameterizedType) genType).getActualTypeArguments()[0];//获取子类中泛型的type

        JsonElement jsonElement = new JsonParser().parse(responseBodyString);
        JsonObject jsonObject = jsonElement.getAsJsonObject();
        jsonElement = jsonObject.get("Data");
        // Data is parsed again with the subclass's real type because T inside the TypeToken above
        // is only a type variable. A missing Data key gives a null element, and null data.
        T data = gson.fromJson(jsonElement, type);
        baseResponse.setData(data);

        // These checks run only after the body has parsed, so an error reply whose body is not a
        // JSON object fails during parsing instead.
        if (response.code() == 401)
            throw new IllegalStateException("请求失败：401认证失败！");

        if (!response.isSuccessful())
            throw new IllegalStateException("请求失败：" + response.message());

        if (!baseResponse.isSuccess())
            throw new IllegalStateException("请求失败：" + baseResponse.getMessage());

        return baseResponse.getData();
    }

    @Override
    public void onError(com.lzy.okgo.model.Response<T> response) {
        super.onError(response);
    }
}
