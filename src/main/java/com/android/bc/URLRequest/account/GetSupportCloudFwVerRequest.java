/*
 * Asks the cloud upgrade service whether newer firmware exists for a device and reports the answer
 * through GetVerCallback. The build and uid go straight into the URL, so no parameter map is used.
 * The reply is parsed as XML, and only the root element's img_name, filesize and needupdate
 * attributes are read; a missing one falls back to an empty name, 0 or false. A parse error ends
 * in onFailed, just as a server rejection does.
 */
package com.android.bc.URLRequest.account;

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

public class GetSupportCloudFwVerRequest extends GetRequest {

    private GetVerCallback mGetVerCallback;
    private String currentFwVer;
    private String uid;

    public GetSupportCloudFwVerRequest(String currentVer, String uid, GetVerCallback getVerCallback) {
        this.currentFwVer = currentVer;
        this.uid = uid;
        this.mGetVerCallback = getVerCallback;
    }

    public void setGetVerCallback(GetVerCallback getVerCallback) {
        this.mGetVerCallback = getVerCallback;
    }

    /**
     * getUrl reads this field each time it is called, so a version set here applies to any URL
     * built afterwards.
     */
    public void setCurrentFwVer(String currentFwVer){
        this.currentFwVer = currentFwVer;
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
        return "https://api.cloud.example/v1.0/roms/cloud/upgrades/latest/?build=" + currentFwVer + "&uid=" + uid;
    }

    /**
     * One delegate serves every send from this instance. It forwards to whichever callback is set
     * when the reply arrives, so setGetVerCallback can swap it in between.
     */
    BaseRequest.Delegate delegate = new BaseRequest.Delegate(){

        @Override
        public void onConfirm(String content){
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
                boolean needupdate = false;
                String fileName = "";
                int size = 0;
                if (iMGNeedupdate != null) {
                    String iMGNeedupdateValue = iMGNeedupdate.getNodeValue();
                    // Only the exact string "1" means an update is needed; values such as "true"
                    // or "01" give false.
                    needupdate = "1".equals(iMGNeedupdateValue);
                }
                if (iMGFileName != null) {
                    fileName = iMGFileName.getNodeValue();
                }
                if (iMGFileSize != null) {
                    // A non-numeric filesize is ignored and leaves size at 0 rather than failing
                    // the whole reply.
                    try{
                        size = Integer.parseInt(iMGFileSize.getNodeValue());
                    }catch(Exception e){

                    }
                }

                if(mGetVerCallback != null){
                    mGetVerCallback.onSuccess(needupdate, fileName, size);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Parse and I/O errors become a failure with code -1 and message "error", through
                // the same onReject path that a server rejection takes.
                onReject(-1, "error");
            }
        }

        @Override
        public void onReject(int code, String msg){
            if(mGetVerCallback != null){
                mGetVerCallback.onFailed(code, msg);
            }
        }
    };

    @Override
    protected Delegate getDelegate() {
        return delegate;
    }

    public interface GetVerCallback {
        void onSuccess(boolean isNeedUpdate, String fileName, int size);

        void onFailed(int code, String msg);
    }
}
