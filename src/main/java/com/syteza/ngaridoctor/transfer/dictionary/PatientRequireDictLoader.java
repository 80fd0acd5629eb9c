/*
 * Fetches the patient-requirement dictionary as raw JSON text with a blocking HTTP GET, so it must
 * run off the main thread. A valid response is cached in shared preferences. Empty bodies, non-200
 * codes and any exception fall back to that cached copy or, when none is stored, to a built-in
 * JSON constant. Each path returns one of three strings: the fresh body, the cached copy, or the
 * built-in constant.
 */
package com.syteza.ngaridoctor.transfer.dictionary;

import com.android.sys.prefs.PreferenceHelper;
import com.android.sys.utils.StringUtils;
import com.syteza.ngaridoctor.AppConstants;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class PatientRequireDictLoader  {



    public String fetchDictionary() {
        URL url = null;
        HttpURLConnection urlConnection = null;
        try {
            // Fixed query: the first page of up to 100 entries, with empty parentKey and query.
            String params = "eh.bus.dictionary.PatientRequire.dic?parentKey=&sliceType=3&query=&start=0&limit=100";

            // Keeps the configured request URL up to its last '*' and appends the query, so a URL
            // of the form prefix*suffix becomes prefix followed by params. Without any '*',
            // lastIndexOf gives -1, substring throws, and the fallback after the catch blocks
            // applies.
            String  urlStr = Config.jsonRequestUrl.substring(0, Config.jsonRequestUrl.lastIndexOf("*")) + params;

            url = new URL(urlStr);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            // 5000 ms bounds only the setup of the connection.
            urlConnection.setConnectTimeout(5000);
            urlConnection.addRequestProperty("Content-Type", "application/json");
            urlConnection.addRequestProperty("charset", "UTF-8");
            // Sends the session token that AppSession holds at call time.
            urlConnection.addRequestProperty("X-Access-Token", AppSession.accessToken);

            // getResponseCode sends the request and waits for the status; network failures throw
            // here and reach the fallback after the catch blocks.
            int responseCode = urlConnection.getResponseCode();

            // The cached copy is read up front for the non-200 branch.
            String staticData = PreferenceHelper.getStringValue(AppConstants.PREFERENCE_FILE, AppConstants.KEY_PATIENT_REQUIRE_DICT, null);
            if(responseCode == 200) {
                InputStream inputStream = urlConnection.getInputStream();
                String jsonStr = readStream(inputStream);
                String share = PreferenceHelper.getStringValue(AppConstants.PREFERENCE_FILE, AppConstants.KEY_PATIENT_REQUIRE_DICT, null);
                if(!StringUtils.isEmpty(jsonStr)) {
                    // Invalid JSON throws into the catch, which returns the stored copy, or the
                    // built-in one. Nothing is stored in that case.
                    JSONObject obj = new JSONObject(jsonStr);
                    // throws if the response has no "items" array
                    obj.getJSONArray("items");
                    // The preference is written only when the body is valid and differs from what
                    // is stored.
                    if(!jsonStr.equals(share)) {
                        PreferenceHelper.putValue(AppConstants.PREFERENCE_FILE, AppConstants.KEY_PATIENT_REQUIRE_DICT, jsonStr);
                    }
                    LogUtils.e("network data");

                    return jsonStr;
                }else {
                    // A 200 response with an empty body stores nothing and returns the cached
                    // copy, or the built-in one.
                    if (StringUtils.isEmpty(share)) {
                        LogUtils.e("share data");
                        share = "{\"dicId\":\"eh.bus.dictionary.PatientRequire\",\"lastModify\":1471310022000,\"items\":[{\"key\":\"1\",\"text\":\"1天内\",\"leaf\":true,\"index\":0,\"mcode\":\"1tn\"},{\"key\":\"2\",\"text\":\"2天内\",\"leaf\":true,\"index\":0,\"mcode\":\"2tn\"},{\"key\":\"3\",\"text\":\"3天内\",\"leaf\":true,\"index\":0,\"mcode\":\"3tn\"},{\"key\":\"7\",\"text\":\"一周内\",\"leaf\":true,\"index\":0,\"mcode\":\"yzn\"},{\"key\":\"14\",\"text\":\"二周内\",\"leaf\":true,\"index\":0,\"mcode\":\"ezn\"},{\"key\":\"-1\",\"text\":\"补录转诊\",\"leaf\":true,\"index\":0,\"mcode\":\"blzz\"}],\"start\":0,\"limit\":100,\"total\":6}";
                    }
                }
                return share;

            }else {
                // Any status other than 200, including other 2xx codes, counts as failure, and the
                // body is not read.
                if (StringUtils.isEmpty(staticData)) {
                    LogUtils.e("static data");
                    staticData = "{\"dicId\":\"eh.bus.dictionary.PatientRequire\",\"lastModify\":1471310022000,\"items\":[{\"key\":\"1\",\"text\":\"1天内\",\"leaf\":true,\"index\":0,\"mcode\":\"1tn\"},{\"key\":\"2\",\"text\":\"2天内\",\"leaf\":true,\"index\":0,\"mcode\":\"2tn\"},{\"key\":\"3\",\"text\":\"3天内\",\"leaf\":true,\"index\":0,\"mcode\":\"3tn\"},{\"key\":\"7\",\"text\":\"一周内\",\"leaf\":true,\"index\":0,\"mcode\":\"yzn\"},{\"key\":\"14\",\"text\":\"二周内\",\"leaf\":true,\"index\":0,\"mcode\":\"ezn\"},{\"key\":\"-1\",\"text\":\"补录转诊\",\"leaf\":true,\"index\":0,\"mcode\":\"blzz\"}],\"start\":0,\"limit\":100,\"total\":6}";
                }

                return staticData;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every return inside try as well as after exceptions, so the connection is
            // released on every path.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Reached only after a caught exception, since every path inside the try returns.
        LogUtils.e("static  error data");
        // Every exception ends here: the stored copy when one exists, else the built-in copy.
        String stored = PreferenceHelper.getStringValue(AppConstants.PREFERENCE_FILE, AppConstants.KEY_PATIENT_REQUIRE_DICT, null);
        if (!StringUtils.isEmpty(stored)) {
            return stored;
        }
        String staticData = "{\"dicId\":\"eh.bus.dictionary.PatientRequire\",\"lastModify\":1471310022000,\"items\":[{\"key\":\"1\",\"text\":\"1天内\",\"leaf\":true,\"index\":0,\"mcode\":\"1tn\"},{\"key\":\"2\",\"text\":\"2天内\",\"leaf\":true,\"index\":0,\"mcode\":\"2tn\"},{\"key\":\"3\",\"text\":\"3天内\",\"leaf\":true,\"index\":0,\"mcode\":\"3tn\"},{\"key\":\"7\",\"text\":\"一周内\",\"leaf\":true,\"index\":0,\"mcode\":\"yzn\"},{\"key\":\"14\",\"text\":\"二周内\",\"leaf\":true,\"index\":0,\"mcode\":\"ezn\"},{\"key\":\"-1\",\"text\":\"补录转诊\",\"leaf\":true,\"index\":0,\"mcode\":\"blzz\"}],\"start\":0,\"limit\":100,\"total\":6}";
        return  staticData;
    }

    /**
     * Reads the whole stream into memory in chunks of at most 1024 bytes until read returns -1,
     * then decodes the bytes with the platform default charset. A 3000-byte body needs at least
     * three reads.
     */
    public String readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            bout.write(buffer, 0, len);
        }
        // A throwing read skips this close and propagates to fetchDictionary's catch blocks.
        inputStream.close();
        bout.flush();
        return bout.toString();
    }



}
