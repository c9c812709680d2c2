/*
 * Creates a Kurento Tree client for a given tree link and listener, then prepares it and connects
 * it. Each call builds a new KurentoTreeAPI on a LooperExecutor shared by all calls. It adds a CA
 * certificate read from the app assets as trusted, turns on self-signed certificate use, and
 * connects the web socket if it is not already connected.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Instances;

import android.content.Context;

import fi.vtt.nubomedia.kurentotreeclientandroid.KurentoTreeAPI;
import fi.vtt.nubomedia.kurentotreeclientandroid.TreeListener;
import fi.vtt.nubomedia.utilitiesandroid.LooperExecutor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class Instance {
    private static KurentoTreeAPI kurentoTreeAPI;
    /**
     * Created and started on the first call, then reused by every later call, so all clients run
     * on one looper.
     */
    private static LooperExecutor executor;

    public static KurentoTreeAPI instanseKTree(String linkTree, TreeListener treeListener, Context mContext) {
        KurentoTreeAPI kurentoTreeAPI;
        if(executor == null) {
            executor = new LooperExecutor();
            executor.requestStart();
        }
        kurentoTreeAPI = new KurentoTreeAPI(executor, linkTree, treeListener);

        CertificateFactory cf = null;

        // A CertificateException or IOException from reading the asset is only logged; the method
        // still enables self-signed certificates and connects.
        try {
            cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = new BufferedInputStream(mContext.getAssets().open("kurento_tree_base64.cer"));
            Certificate ca = cf.generateCertificate(caInput);
            kurentoTreeAPI.addTrustedCertificate("ca", ca);

        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        kurentoTreeAPI.useSelfSignedCertificate(true);
        if (!kurentoTreeAPI.isWebSocketConnected()) {
            kurentoTreeAPI.connectWebSocket();
        }
        return kurentoTreeAPI;
    }


}
