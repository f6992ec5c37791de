/*
 * Loads a page with OkHttp instead of the web view, copying the request's URL and headers, so
 * scripts can be placed into the HTML before the page runs. getUrlData fetches the page, then
 * calls inject once for the start script and, when it is given, once more for the end script.
 * inject puts a script tag right after the first opening head tag, or before the last closing body
 * tag, and falls back to the very start or end of the text.
 */
package com.example.sjb_dispatcher.util;

import android.text.TextUtils;

import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches a page for the web overlay and injects user scripts into it.
 */
public class WebUtil {
    /**
     * One client serves all calls, so its connection pool is reused between page loads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Matches an opening head tag with any attributes, in any case, e.g. <HEAD lang="x">.
     */
    private static final Pattern HEAD = Pattern.compile("<head[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern BODY_END = Pattern.compile("</body>", Pattern.CASE_INSENSITIVE);

    /**
     * Returns the text of the request's page with startScript at document start and endScript,
     * when not empty, at document end; a failed fetch gives the scripts alone.
     */
    public static String getUrlData(WebResourceRequest request, String endScript, String startScript) {
        String html = "";
        try {
            Request.Builder builder = new Request.Builder().url(request.getUrl().toString());
            Map<String, String> headers = request.getRequestHeaders();
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            // try-with-resources closes the response; a missing body leaves html empty.
            try (Response response = client.newCall(builder.build()).execute()) {
                ResponseBody body = response.body();
                if (body != null) html = body.string();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The start script is injected without an emptiness check, unlike the end script below.
        html = inject(html, startScript, UserScriptInjectionTime.AT_DOCUMENT_START);
        if (!TextUtils.isEmpty(endScript)) {
            html = inject(html, endScript, UserScriptInjectionTime.AT_DOCUMENT_END);
        }
        return html;
    }

    private static String inject(String html, String script, UserScriptInjectionTime time) {
        String tag = "<script>" + script + "</script>";
        if (time == UserScriptInjectionTime.AT_DOCUMENT_START) {
            Matcher head = HEAD.matcher(html);
            // E.g. "<html><head>x" becomes "<html><head><script>s</script>x"; with no head tag the
            // script goes first.
            return head.find() ? html.substring(0, head.end()) + tag + html.substring(head.end()) : tag + html;
        }
        int end = -1;
        Matcher body = BODY_END.matcher(html);
        while (body.find()) end = body.start();
        return end >= 0 ? html.substring(0, end) + tag + html.substring(end) : html + tag;
    }
}
