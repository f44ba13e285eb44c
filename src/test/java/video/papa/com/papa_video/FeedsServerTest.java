package video.papa.com.papa_video;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.File;

import video.papa.com.papa_video.model.WeUser;

/** The stand-in's rules the feeds rest on (plain JUnit: no app involved). */
public class FeedsServerTest extends AppTestSupport {

    /** The titles (or the review states) of a list answer, in order. */
    private static String titles(String json, String field) {
        StringBuilder out = new StringBuilder();
        for (JsonElement e : new JsonParser().parse(json).getAsJsonArray()) {
            out.append(out.length() == 0 ? "" : ",").append(e.getAsJsonObject().get(field).getAsString());
        }
        return out.toString();
    }

    private String newest(String type, int start, int count) throws Exception {
        return titles(post("Android_GetNew?type=" + type + "&start=" + start + "&pageCount=" + count + "&user_id=x"), "title");
    }

    @Test
    public void publicListsShowApprovedWorksNewestFirstInPages() throws Exception {
        WeUser anna = signUp("oa", "Anna"), bert = signUp("ob", "Bert");
        upload(anna, "video", "v1", true);
        upload(bert, "mp3", "a1", true);
        String pending = upload(anna, "video", "v2", false);
        upload(bert, "video", "v3", true);
        upload(anna, "mp3", "a2", true);
        assertEquals("a2,v3,a1,v1", newest("newfind", 0, 45));
        assertEquals("v3,v1", newest("video", 0, 45));
        assertEquals("a2,a1", newest("mp3", 0, 45));
        assertEquals("v3,a1", newest("newfind", 1, 2));
        assertEquals("v1", newest("newfind", 3, 2));
        assertEquals("[]", post("Android_GetNew?type=newfind&start=4&pageCount=45&user_id=x"));

        // a reviewer's verdict: any text other than pass keeps the work out of public lists
        post("Admin_SetAuditStatic", "_id", pending, "audit_static", "pass");
        assertEquals("a2,v3,v2,a1,v1", newest("newfind", 0, 45));
        post("Admin_SetAuditStatic", "_id", pending, "audit_static", "画面不清晰");
        assertEquals("a2,v3,a1,v1", newest("newfind", 0, 45));
        // the owner sees every state of his own works, newest first, in pages
        assertEquals("pass,画面不清晰,pass", titles(post("Android_GetUserWorksVideoAudio", "userId", anna.get_id(), "start", "0", "pageCount", "45"), "audit_static"));
        assertEquals("v2", titles(post("Android_GetUserWorksVideoAudio", "userId", anna.get_id(), "start", "1", "pageCount", "1"), "title"));
    }

    @Test
    public void followedAndCollectedListsPageByTheirOwnRules() throws Exception {
        WeUser anna = signUp("oa", "Anna"), bert = signUp("ob", "Bert"), carl = signUp("oc", "Carl");
        String b1 = upload(bert, "video", "b1", true), c1 = upload(carl, "mp3", "c1", true);
        upload(bert, "mp3", "b2", false);
        String b3 = upload(bert, "mp3", "b3", true);
        String me = "{\"_id\":\"" + anna.get_id() + "\"}";
        assertEquals("[]", post("Android_QueryUserAttentionVideoAudio", "user", me, "start", "0", "page", "45"));
        post("Android_AddUserAttention", "addUserAttention", "{\"attention_user_id\":\"" + anna.get_id() + "\",\"attention_user_at_id\":\"" + bert.get_id() + "\"}");
        assertEquals("b3,b1", titles(post("Android_QueryUserAttentionVideoAudio", "user", me, "start", "0", "page", "45"), "title"));
        assertEquals("b1", titles(post("Android_QueryUserAttentionVideoAudio", "user", me, "start", "1", "page", "45"), "title"));

        for (String w : new String[] {c1, b1, b3, b1}) {
            post("Android_AddUserCollect", "addCollect", "{\"video_audio_id\":\"" + w + "\",\"user_id\":\"" + anna.get_id() + "\"}");
        }
        assertEquals("b3,b1,c1", titles(post("Android_Query_Collect_Retransmission", "user", me, "start", "0", "page", "45"), "title"));
        assertEquals("b1", titles(post("Android_Query_Collect_Retransmission", "user", me, "start", "1", "page", "1"), "title"));
        assertEquals("[]", post("Android_Query_Collect_Retransmission", "user", "{\"_id\":\"" + bert.get_id() + "\"}", "start", "0", "page", "45"));
    }

    @Test
    public void deleteRemovesTheWorkItsFilesAndItsPlaceInFavourites() throws Exception {
        WeUser anna = signUp("oa", "Anna");
        String keep = upload(anna, "video", "keep", true), gone = upload(anna, "mp3", "gone", true);
        post("Android_AddUserCollect", "addCollect", "{\"video_audio_id\":\"" + gone + "\",\"user_id\":\"" + anna.get_id() + "\"}");
        post("Android_DeleteUser_Works", "deleteVideoAudio", "{\"_id\":\"" + gone + "\",\"title\":\"gone\"}");
        assertEquals("keep", newest("newfind", 0, 45));
        assertEquals("keep", titles(post("Android_GetUserWorksVideoAudio", "userId", anna.get_id(), "start", "0", "pageCount", "45"), "title"));
        assertEquals("[]", post("Android_Query_Collect_Retransmission", "user", "{\"_id\":\"" + anna.get_id() + "\"}", "start", "0", "page", "45"));
        File upload = new File(tmp.getRoot(), "server/upload");
        assertEquals(2, upload.list().length); // the kept work's media and cover
        assertEquals(keep + "_cover.jpg", upload.list((d, n) -> n.endsWith(".jpg"))[0]);
    }
}
