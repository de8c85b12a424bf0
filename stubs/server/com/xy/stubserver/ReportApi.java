// Part of the stand-in platform server: plain reports the SDK sends (request error log, the game's role
// reports, click events); the server records them like every request and answers ok.
package com.xy.stubserver;

final class ReportApi {
    ReportApi(StubServer server) {
        server.route("/api/insdk/anderrlog", p -> StubServer.ok("ok", null));
        server.route("/sdkv3/role/createRole", p -> StubServer.ok("ok", null));
        server.route("/sdkv3/role/updateLevel", p -> StubServer.ok("ok", null));
        server.route("/sdkv3/role/playLog", p -> StubServer.ok("ok", null));
        server.route("/sdkv3/sdkinit/openisclick", p -> StubServer.ok("ok", null));
    }
}
