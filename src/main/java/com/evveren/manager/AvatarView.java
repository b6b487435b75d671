/*
 * Shows an avatar picture with side borders. It starts with a bundled placeholder, then on a pool
 * thread swaps in the profile's image or the chat server's avatar, resizes itself to the image's
 * aspect ratio and redraws. updateAvatar repeats the lookup for a changed profile without the
 * visibility check and ignores errors.
 */
package com.evveren.manager;

import com.evveren.connection.ChatHandler;
import com.evveren.connection.Profile;
import com.evveren.connection.ProfileField;
import com.evveren.utils.Helper;
import com.fendafen.component.XSpacer;
import com.fendafen.graphics.XBitmap;
import com.fendafen.graphics.XGraphics;
import com.fendafen.object.XString;

public class AvatarView extends XSpacer {
    /**
     * Margin on each side, and draw places the image this far from the left.
     */
    private int BORDER_SIZE = 16;
    private int AVATAR_SIZE = 128;
    /**
     * Stays on screen whenever every lookup fails.
     */
    private XBitmap bitmap = XBitmap.get("Avatar.png", true);

    public AvatarView(Profile profile, boolean forEdit, int avatarSize, int borderSize) {
        // The initial height assumes a square image plus 16 px.
        super(avatarSize + borderSize * 2, avatarSize + 16);
        AVATAR_SIZE = avatarSize;
        BORDER_SIZE = borderSize;
        Helper.submitToPool(() -> {
            // Profile field 4 holds the avatar.
            loadAvatar(profile.id, profile.fields.get(4), forEdit);
        });
    }

    private void loadAvatar(XString user, ProfileField avatar, boolean forEdit) {
        XBitmap bitmap = null;
        // A private avatar loads only in edit mode; otherwise the placeholder stays.
        if (avatar != null && (avatar.isPublic || forEdit)) {
            // A non-empty value is an image path with backslashes turned into slashes, and an
            // empty value asks the chat handler by user id.
            if (!avatar.isEmpty()) {
                bitmap = XBitmap.get(avatar.value.replace("\\", "/"), false);
            } else {
                bitmap = ChatHandler.getInstance().loadAvatar(user);
            }
        }
        // A width of 0 counts as no image and also guards the division below.
        if (bitmap != null && bitmap.getWidth() > 0) {
            this.bitmap = bitmap;
            // With a 128 avatar, 16 border and a 200x100 image, the size becomes 160 by
            // 128*100/200+16 = 80.
            setSize(AVATAR_SIZE + BORDER_SIZE * 2, AVATAR_SIZE * this.bitmap.getHeight() / this.bitmap.getWidth() + 16);
            redraw();
        }
    }

    public void updateAvatar(Profile profile) {
        ProfileField avatar = profile.fields.get(4);
        XBitmap bitmap = null;
        try {
            if (avatar != null) {
                if (!avatar.isEmpty()) {
                    bitmap = XBitmap.get(avatar.value.replace("\\", "/"), false);
                } else {
                    bitmap = ChatHandler.getInstance().loadAvatar(profile.id);
                }
            }
        } catch (Exception ex) {}
        if (bitmap != null && bitmap.getWidth() > 0) {
            this.bitmap = bitmap;
            setSize(AVATAR_SIZE + BORDER_SIZE * 2, AVATAR_SIZE * this.bitmap.getHeight() / this.bitmap.getWidth() + 16);
            redraw();
        }
    }

    @Override
    protected void draw(XGraphics g) {
        super.draw(g);
        int width = AVATAR_SIZE;
        int height = width;
        if (bitmap.getWidth() > 0) {
            // Falls back to a square when the bitmap has no width.
            height = AVATAR_SIZE * bitmap.getHeight() / bitmap.getWidth();
        }
        // Drawn 4 px from the top, which leaves 12 of the 16 extra pixels below.
        g.drawBitmap(bitmap, BORDER_SIZE, 4.0, width, height);
    }
}
