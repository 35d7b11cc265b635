/*
 * Fetches MyFantasyLeague API responses over HTTP and hands them back as either a parsed DOM
 * Document or an unread XmlPullParser. Both paths go through executeRequest, which builds a new
 * OkHttp client for each call. When the League carries an auth token, it is sent as the
 * MFL_USER_ID cookie. The URL helpers build export or dynamic endpoints, inserting the league's
 * server id into the host after "www". Failures surface as the original exception through
 * sneakyThrow, not wrapped.
 */
package com.cydarix.mfl.services;

import com.cydarix.mfl.models.League;
import com.cydarix.mfl.utilities.Constants;
import com.cydarix.mfl.utilities.Helper;
import com.cydarix.mfl.utilities.UnauthorizedException;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class BaseService {

    /**
     * A null league means no cookie is sent, so this overload makes anonymous requests.
     */
    public Document makeApiCallDom(String url) {
        return makeApiCallDom(null, url);
    }

    public Document makeApiCallDom(League league, String url) {
        try {
            String mflResponse = this.executeRequest(league, url);

            // Checked before parsing, so a response that needs re-authorization becomes an
            // UnauthorizedException rather than a parse error or a misleading document.
            if (Helper.isReauthorizationRequired(mflResponse)) {
                throw new UnauthorizedException();
            }

            // getBytes uses the platform default charset, so the parser reads the bytes in that
            // encoding.
            ByteArrayInputStream xmlStream = new ByteArrayInputStream(mflResponse.getBytes());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(false);
            // keep external entities in the response from being resolved
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (ParserConfigurationException ignored) {
                // the platform parser does not support these features
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(xmlStream);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    public XmlPullParser makeApiCallXml(String url) {
        return makeApiCallXml(null, url);
    }

    /**
     * Unlike makeApiCallDom, this path runs no re-authorization check; the parser comes back
     * positioned at the start of the document, and callers drive it with next().
     */
    public XmlPullParser makeApiCallXml(League league, String url) {
        try {
            String mflResponse = this.executeRequest(league, url);
            XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = xmlFactory.newPullParser();
            parser.setInput(new StringReader(mflResponse));
            return parser;
        } catch (Exception ex) {
            throw sneakyThrow(ex);
        }
    }

    public String getApiBaseUrl() {
        // The year path segment is the fixed Constants.BaseYear here and in the League-based
        // builders below. Use the two-argument getExportBaseUrl to target another year.
        return String.format("https://api.myfantasyleague.com/%s/export", Constants.BaseYear);
    }

    public String getDynamicBaseUrl(League league) {
        return String.format("https://www%s.myfantasyleague.com/fflnetdynamic%s",
                league != null && !Helper.isNullOrEmpty((league.getMflBaseServerId()))? league.getMflBaseServerId() : "", Constants.BaseYear);
    }

    /**
     * Same host rule as getDynamicBaseUrl, with the year as its own path segment before /export.
     */
    public String getExportBaseUrl(League league) {
        return String.format("https://www%s.myfantasyleague.com/%s/export",
                league != null && !Helper.isNullOrEmpty((league.getMflBaseServerId()))? league.getMflBaseServerId() : "", Constants.BaseYear);
    }

    /**
     * Both arguments are inserted as given, with no null check; String.format writes null as the
     * text "null", so pass "" to get the plain www host.
     */
    public String getExportBaseUrl(String mflBaseServerId, String year) {
        return String.format("https://www%s.myfantasyleague.com/%s/export", mflBaseServerId, year);
    }

    public final String executeRequest(League league, String urlString) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request;

        // The token is sent as a cookie only when the league has a non-empty one; otherwise the
        // request goes out with just the User-Agent header.
        if (league != null && !Helper.isNullOrEmpty(league.getFranchiseAuthToken())){
            request = new Request.Builder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", "mfl-client")
                    .addHeader("Cookie", String.format("MFL_USER_ID=%s;", league.getFranchiseAuthToken()))
                    .url(urlString)
                    .build();
        } else {
            request = new Request.Builder()
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", "mfl-client")
                    .url(urlString)
                    .build();
        }

        // execute() is synchronous and blocks the calling thread until the response arrives; the
        // body is then read whole and returned whatever the HTTP status code.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    // rethrows the original exception unchanged, checked or not
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
