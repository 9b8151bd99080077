// Stand-in for the app's backend server, which cannot be had here.
// Endpoints of the chat: im/preset/all (the preset phrases) and user/contact/list (my contacts, each
// with the remark I gave them, as FindCarApi's driver card).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class ChatApi {

    static void register(StandInServer s) {
        Store st = s.store;

        s.on("im/preset/all", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (String text : st.presetWords()) out.add(Map.of("text", text));
            return out;
        });

        s.on("user/contact/list", r -> {
            UserRecord me = st.requireUser(r);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<Integer, String> c : st.contacts(me.userId).entrySet()) {
                out.add(FindCarApi.card(st, st.userById(c.getKey()), c.getValue()));
            }
            return out;
        });
    }
}
