/*
 * Fetches one page of document index entries for a patient and document type by posting a JSON
 * envelope to Config.jsonRequestUrl. The constructor only stores its arguments; execute builds an
 * object with serviceId, method and a positional body array, adds JSON and token headers, and
 * sends the request asynchronously. Results reach the successListener or failureListener inherited
 * from ResponseHandler, which are read only when the callback fires. Each execute call builds a
 * fresh request, so calling it twice sends two requests.
 */
package com.syteza.ngaridoctor.action;

import android.app.Activity;

import com.android.sys.component.NetErrorHelper;
import com.android.sys.http.ResponseHandler;
import com.syteza.ngaridoctor.AppSession;
import com.syteza.ngaridoctor.Config;
import com.fasterxml.jackson.core.JsonGenerator;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 按病人和文档类型分页拉取文档索引
 * 
 */
public class DocIndexPageFetch extends ResponseHandler {

	private String mpiId;
	private String docType;
	private int pageStart, pageSize;
	/**
	 * Activity whose liveness decides whether a success is delivered, and which NetErrorHelper
	 * receives when a failure is reported.
	 */
	private Activity activity;

	public DocIndexPageFetch(Activity activity,String mpiId, String docType, int pageStart, int pageSize) {
		this.mpiId = mpiId;
		this.docType = docType;
		this.pageStart = pageStart;
		this.pageSize = pageSize;
		this.activity = activity;
	}

	@Override
	public void execute() {
		RequestParams params = new RequestParams();
		try {
			StringWriter sw = new StringWriter();
			// The generator writes into an in-memory StringWriter, and sw holds the full JSON only
			// after close flushes it.
			JsonGenerator msg = Config.jsonFactory.createGenerator(sw);
			{
				msg.writeStartObject();
				msg.writeStringField("serviceId", "eh.docIndexService");
				msg.writeStringField("method", "findByMpiIdAndDocTypeWithPageSync");
				msg.writeFieldName("body");
				{
					// Body values go in a fixed order: mpiId, docType, organ id, pageStart,
					// pageSize. With pageStart 0 and pageSize 10 the array ends with 0,10.
					msg.writeStartArray();
					msg.writeString(mpiId);//病人mpiId
					msg.writeString(docType);//docType
					// The organ id is turned into text by string concatenation, so it is sent as a
					// JSON string; organ 12 becomes "12". This needs a logged-in user with
					// employment data in AppSession.
					msg.writeString(""+ AppSession.getInstance().getLoginUser().getBody().getProperties().getEmployment().getOrganId());// 机构id
					msg.writeNumber(pageStart);//	分页开始
					msg.writeNumber(pageSize);//分页大小

					msg.writeEndArray();
				}
				msg.writeEndObject();
			}
			msg.close();
			String json = sw.toString();
			params.setBodyEntity(new StringEntity(json, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		HttpUtils httpUtils = new HttpUtils();
		params.addHeader("Content-Type", "application/json");
		params.addHeader("charset", "UTF-8");
		params.addHeader("X-Access-Token", AppSession.accessToken);

		httpUtils.send(HttpRequest.HttpMethod.POST, Config.jsonRequestUrl,
				params, new RequestCallBack<String>() {

					@Override
					public void onStart() {
						LogUtils.i("conn...");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i("Receive response:" + responseInfo.result);
						// A success that arrives after the activity is no longer alive is dropped,
						// and the success listener is not called.
						if(!NetErrorHelper.isActivityAlive(activity)){
							return;
						}

						if (successListener != null)
							successListener.processSuccess(responseInfo);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.d("onFailure:" + error.getExceptionCode()
								+ " msg :" + msg);

						// Failures are reported through NetErrorHelper before the failure listener
						// runs, with no liveness check on this path.
						NetErrorHelper.reportHttpError(activity, error.getExceptionCode(),msg);

						if (failureListener != null)
							failureListener.processFail(error.getExceptionCode(),
									msg);
					}
				});

	}
}
