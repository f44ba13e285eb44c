// Stand-in for ShareSDK's one-key share UI (cn.sharesdk.onekeyshare.OnekeyShare): show() opens the
// system ACTION_SEND chooser with the title as subject and text + url as text.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

    private String title;
    private String text;
    private String url;

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** The app sets the same link with setUrl. */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    /** Not carried by a plain ACTION_SEND. */
    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** Not carried by a plain ACTION_SEND. */
    public void setSite(String site) {
    }

    /** Not carried by a plain ACTION_SEND. */
    public void setSiteUrl(String siteUrl) {
    }

    public void show(Context context) {
        String body = text == null ? url : url == null ? text : text + " " + url;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title).putExtra(Intent.EXTRA_TEXT, body);
        context.startActivity(Intent.createChooser(send, title));
    }
}
