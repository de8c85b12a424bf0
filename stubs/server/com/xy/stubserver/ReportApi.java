// Part of the stand-in platform server: plain reports the SDK sends (request error log); the server
// records them like every request and answers ok.
package com.xy.stubserver;

final class ReportApi {
    ReportApi(StubServer server) {
        server.route("/api/insdk/anderrlog", p -> StubServer.ok("ok", null));
    }
}
