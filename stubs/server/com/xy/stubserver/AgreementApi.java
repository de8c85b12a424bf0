// Part of the stand-in platform server: a signed-in user's answer to the updated privacy agreement.
package com.xy.stubserver;

import java.util.Map;

final class AgreementApi {
    private final StubServer server;

    AgreementApi(StubServer server) {
        this.server = server;
        server.route("/sdkv3/notice/tanPrivacy", this::tanPrivacy);
    }

    /** uid, token (of that user), privacy_version, is_agree. */
    private Object tanPrivacy(Map<String, String> p) throws Exception {
        if (server.accounts.session(p) == null) {
            return StubServer.error("登录已失效，请重新登录");
        }
        return StubServer.ok("ok", null);
    }
}
