/*
 * Jackson-mapped QR response: a status code plus a body holding two integer image IDs, wxQr and
 * aliQr.
 */
package com.syteza.ngaridoctor.publicmodule.qrcode;

import java.io.Serializable;

public class QrResponse implements Serializable {

    public int code;
    public BodyBean body;

    public static class BodyBean implements Serializable {
        public int wxQr;
        public int aliQr;
    }
}
