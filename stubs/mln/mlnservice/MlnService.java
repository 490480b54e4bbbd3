/*
 * Stand-in for the MLN service, which can't be had here. From mln-service.json beside this file it
 * answers GET /apps with the apps of the user whose HTTP Basic credentials match (401 otherwise),
 * and GET /apps/{id}/settings and /apps/{id}/adconfig with that app's settings and ad configuration.
 */
package mlnservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class MlnService {

    private MlnService() {
    }

    public static MockWebServer start(int port) throws IOException {
        final JsonObject data;
        try (Reader reader = new FileReader("stubs/mln/mlnservice/mln-service.json")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        final JsonObject apps = data.getAsJsonObject("apps");
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String[] path = request.getPath().split("/");
                if (path.length == 2 && path[1].equals("apps")) {
                    return appList(data.getAsJsonObject("users"), apps, request.getHeader("Authorization"));
                }
                if (path.length == 4 && apps.has(path[2]) && apps.getAsJsonObject(path[2]).has(path[3])) {
                    return json(apps.getAsJsonObject(path[2]).get(path[3]));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start(port);
        return server;
    }

    private static MockResponse appList(JsonObject users, JsonObject apps, String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) {
            return new MockResponse().setResponseCode(401);
        }
        String[] credentials = new String(Base64.getDecoder().decode(authorization.substring(6)),
                StandardCharsets.UTF_8).split(":", 2);
        JsonObject user = users.getAsJsonObject(credentials[0]);
        if (user == null || credentials.length < 2 || !user.get("password").getAsString().equals(credentials[1])) {
            return new MockResponse().setResponseCode(401);
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("apps")) {
            JsonObject app = new JsonObject();
            app.add("id", id);
            app.add("name", apps.getAsJsonObject(id.getAsString()).get("name"));
            list.add(app);
        }
        return json(list);
    }

    private static MockResponse json(JsonElement body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }
}
