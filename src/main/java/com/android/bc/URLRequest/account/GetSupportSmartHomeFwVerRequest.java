/*
 * Checks in detect-only mode whether a newer smart-home firmware image exists for a device and
 * reports the result through GetSmartHomeVerCallback. uid and build go straight into the URL along
 * with fixed detect_only and target values, so no parameter map is sent. The root element of the
 * XML reply supplies img_name, filesize, needupdate and img_version; a missing attribute leaves
 * its default of false, an empty string or 0. A parse error turns into onFailed, just as a server
 * rejection does.
 */
package com.android.bc.URLRequest.account;

import android.text.TextUtils;

import com.android.bc.URLRequest.base.BaseRequest;
import com.android.bc.URLRequest.base.GetRequest;

import java.io.StringReader;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class GetSupportSmartHomeFwVerRequest extends GetRequest {

    private String currentFwVer;
    private String uid;
    /**
     * Fixed at construction; the delegate checks it for null before each call, so a null callback
     * simply drops the result.
     */
    private GetSmartHomeVerCallback mGetSmartHomeVerCallback;

    public GetSupportSmartHomeFwVerRequest(String uid, String currentFwVer, GetSmartHomeVerCallback getSmartHomeVerCallback) {
        this.uid = uid;
        this.currentFwVer = currentFwVer;
        mGetSmartHomeVerCallback = getSmartHomeVerCallback;
    }

    @Override
    protected Map<String, String> getParamsMap() {
        return null;
    }

    @Override
    protected Map<String, String> getHeadersMap() {
        return null;
    }

    @Override
    protected String getUrl() {
        return "https://api.cloud.example/v1.0/roms/cloud/upgrades/latest?uid=" + uid + "&build=" + currentFwVer + "&detect_only=yes&target=smarthome";
    }

    /**
     * Built once per instance and returned by getDelegate, so every reply to a send from this
     * instance goes through this parser.
     */
    private BaseRequest.Delegate mDelegate = new BaseRequest.Delegate() {

        @Override
        public void onConfirm(String content) {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            // keep the parser from resolving DTDs and external entities
            documentBuilderFactory.setExpandEntityReferences(false);
            try {
                documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                // not every parser supports this feature
            }
            try {
                DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(new InputSource(new StringReader(content)));
                Element element = document.getDocumentElement();
                Node iMGFileName = element.getAttributes().getNamedItem("img_name");
                Node iMGFileSize = element.getAttributes().getNamedItem("filesize");
                Node iMGNeedupdate = element.getAttributes().getNamedItem("needupdate");
                Node smartHomeVersion = element.getAttributes().getNamedItem("img_version");

                boolean needupdate = false;
                String fileName = "";
                int size = 0;
                String version = "";
                if (iMGNeedupdate != null) {
                    String iMGNeedupdateValue = iMGNeedupdate.getNodeValue();
                    // Only the exact string "1" counts as needing an update.
                    needupdate = "1".equals(iMGNeedupdateValue);
                }
                if (iMGFileName != null) {
                    fileName = iMGFileName.getNodeValue();
                }
                if(iMGFileSize != null) {
                    // An empty filesize keeps 0. A non-numeric one throws NumberFormatException,
                    // which the catch below handles, so the whole reply fails with -1 instead of
                    // reporting the other fields.
                    if (!TextUtils.isEmpty(iMGFileSize.getNodeValue())) {
                        size = Integer.parseInt(iMGFileSize.getNodeValue());
                    }
                }
                if(smartHomeVersion != null) {
                    // img_version is passed to onSuccess as its version argument and stays empty
                    // when absent.
                    version = smartHomeVersion.getNodeValue();
                }

                if(mGetSmartHomeVerCallback != null){
                    mGetSmartHomeVerCallback.onSuccess(needupdate, fileName, size, version);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Local failures use code -1 and the message "error", through the same onReject
                // path as a server rejection.
                onReject(-1, "error");
            }
        }

        @Override
        public void onReject(int code, String msg) {
            if (mGetSmartHomeVerCallback != null) {
                mGetSmartHomeVerCallback.onFailed(code, msg);
            }
        }
    };

    @Override
    protected Delegate getDelegate() {
        return mDelegate;
    }

    public interface GetSmartHomeVerCallback {

        void onSuccess(boolean isNeedUpdate, String fileName, int fileSize, String version);

        void onFailed(int code, String msg);
    }
}
