/*
 * Runs one HTTP request off the UI thread against the app's configured domain and hands the parsed
 * JSON object to a DataHandler back on the UI thread. The constructor captures the path, method
 * name, form parameters and handler. doInBackground then builds the URL, attaches the domain's
 * cookie store, and sends a POST, DELETE or GET with Accept, app-version and platform headers. For
 * POST and GET, only a status-200 body that parses as a JSON object becomes the result. Errors,
 * other statuses and unparseable bodies end as null, which onPostExecute still delivers through
 * onSuccess; only cancellation reaches onFailure.
 */
package com.elnedor.okulaile.Tasks;

import android.app.Application;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.utils.L;
import com.elnedor.okulaile.Handlers.DataHandler;
import com.elnedor.okulaile.Helpers.CookieHelpers;
import com.elnedor.okulaile.MainApplication;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class OkulAileRequestTask extends AsyncTask<Void, Void, JSONObject> {

    MainApplication _mainApplication;
    String _httpMethod;
    String _path;
    String _appVersionCode;
    List<NameValuePair> _parameters;
    private DataHandler<JSONObject> _dataHandler;

    /**
     * The Application argument is cast to MainApplication, so any other Application subclass
     * throws ClassCastException here. The app-version header value is fixed at "1".
     */
    public OkulAileRequestTask(Application mainApplication, String path, String httpMethod, List<NameValuePair> parameters, DataHandler<JSONObject> dataHandler) {
        _dataHandler = dataHandler;
        _mainApplication = (MainApplication) mainApplication;
        _httpMethod = httpMethod;
        _path = path;
        _parameters = parameters;
        _appVersionCode = String.valueOf(1);
    }

    @Override
    protected JSONObject doInBackground(Void... parameters) {

        try {
            String okulaileDomain = _mainApplication.getOkulAileDomain();
            if (okulaileDomain == null)
                okulaileDomain = "";

            // The cookie store obtained for this domain is set on a fresh client, so its cookies
            // go out with the request.
            BasicCookieStore cookieStore = CookieHelpers.getCookieCookieManager(_mainApplication, okulaileDomain);

            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.setCookieStore(cookieStore);
            String requestUrl = "https://" + okulaileDomain;

            if (_path.contains("?"))
                requestUrl += _path + "&responseType=json";
            else
                requestUrl += _path + "?responseType=json";

            // an absolute path is used as the request url as it is
            if (_path.startsWith("https://") || _path.startsWith("http://"))
                requestUrl = _path;
            HttpResponse response;

            try {

                // Method names are compared case-sensitively: anything other than exactly "POST"
                // or "DELETE", including "post", is sent as GET. A null method throws
                // NullPointerException, which the outer catch turns into a null result.
                if (_httpMethod.equals("POST")) {
                    HttpPost httpPost = new HttpPost(requestUrl);

                    // Form parameters are only sent with POST; GET and DELETE ignore them. An
                    // encoding failure in UrlEncodedFormEntity is an IOException and is caught
                    // below.
                    if (_parameters != null)
                        httpPost.setEntity(new UrlEncodedFormEntity(_parameters));

                    httpPost.setHeader("Accept", "application/json");
                    httpPost.setHeader("app-version", _appVersionCode);
                    httpPost.setHeader("su-platform", "android");
                    response = httpclient.execute(httpPost);
                    return HttpResultToJsonObject(response);
                } else if (_httpMethod.equals("DELETE")) {
                    HttpDelete httpdelete = new HttpDelete(requestUrl);
                    httpdelete.setHeader("Accept", "application/json");
                    httpdelete.setHeader("app-version", _appVersionCode);
                    httpdelete.setHeader("su-platform", "android");
                    response = httpclient.execute(httpdelete);
                } else {
                    HttpGet httpGet = new HttpGet(requestUrl);
                    httpGet.setHeader("Accept", "application/json");
                    httpGet.setHeader("app-version", _appVersionCode);
                    httpGet.setHeader("su-platform", "android");
                    response = httpclient.execute(httpGet);
                    return HttpResultToJsonObject(response);
                }

            } catch (ClientProtocolException e) {
                // Protocol and I/O failures are only logged, then control falls through to the
                // final null return.
                L.e("okulAile", e);
            } catch (IOException e) {
                L.e("okulAile", e);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Any status other than 200 yields null, so 201 or 204 responses count as no result. The body
     * is read whole as a string; if it is not a JSON object (for example a JSON array or an HTML
     * page), the JSONException is printed and result stays null.
     */
    private JSONObject HttpResultToJsonObject(HttpResponse response) {
        JSONObject result = null;
        String body;
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            return null;
        } else {
            try {
                body = EntityUtils.toString(response.getEntity());
                JSONTokener jsonTokener = new JSONTokener(body);
                result = new JSONObject(jsonTokener);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        return result;

    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this on the UI thread instead of onPostExecute after cancellation, so
        // the handler gets a failure tagged "onCancelled" and no success call.
        _dataHandler.onFailure("onCancelled");
    }

    @Override
    protected void onPostExecute(JSONObject result) {

        // Both branches pass the same value, so handlers must treat onSuccess(null) as a request
        // that produced no data.
        if (result == null)
            _dataHandler.onSuccess(null);
        else
            _dataHandler.onSuccess(result);
    }
}
