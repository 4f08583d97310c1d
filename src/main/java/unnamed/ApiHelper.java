/*
 * Static wrappers around newer Android platform calls: rounded window corners, ContentInfo
 * builders, RenderNode blur effects and OutcomeReceiver results. Each method forwards its
 * arguments directly to one platform call, so callers can keep these APIs behind a single class.
 */
package unnamed;

import android.content.ClipData;
import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.os.OutcomeReceiver;
import android.view.ContentInfo;
import android.view.RoundedCorner;
import android.view.WindowInsets;

import androidx.annotation.Nullable;

public abstract class ApiHelper {

    @Nullable
    public static RoundedCorner getTopRightRoundedCorner(WindowInsets insets) {
        // Returns null when the insets report no rounded corner at that position.
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }

    @Nullable
    public static RoundedCorner getTopLeftRoundedCorner(WindowInsets insets) {
        return insets.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }

    /**
     * Empty body, so calling it has no effect.
     */
    public static void doNothing() {
    }

    public static void setContentFlags(ContentInfo.Builder builder, int flags) {
        builder.setFlags(flags);
    }

    public static ContentInfo.Builder newContentInfoBuilder(ClipData clip, int source) {
        return new ContentInfo.Builder(clip, source);
    }

    public static ContentInfo.Builder newContentInfoBuilderFrom(ContentInfo previous) {
        return new ContentInfo.Builder(previous);
    }

    public static void setContentSource(ContentInfo.Builder builder, int source) {
        builder.setSource(source);
    }

    public static void setContentClip(ContentInfo.Builder builder, ClipData clip) {
        builder.setClip(clip);
    }

    public static void setContentLinkUri(ContentInfo.Builder builder, Uri linkUri) {
        builder.setLinkUri(linkUri);
    }

    public static void setContentExtras(ContentInfo.Builder builder, Bundle extras) {
        builder.setExtras(extras);
    }

    public static void setNodeRenderEffect(RenderNode renderNode, @Nullable RenderEffect renderEffect) {
        renderNode.setRenderEffect(renderEffect);
    }

    public static RenderEffect createBlurEffect(float radiusX, float radiusY, @Nullable RenderEffect input) {
        // CLAMP tiling repeats the edge pixels past the bounds, so the blur does not fade into
        // transparency at the edges.
        return RenderEffect.createBlurEffect(radiusX, radiusY, input, Shader.TileMode.CLAMP);
    }

    public static void sendCompat(OutcomeReceiver receiver, Object value) {
        // The receiver is raw, so any object is passed to onResult unchecked.
        receiver.onResult(value);
    }

    public static void sendCompatVoid(OutcomeReceiver receiver, Void value) {
        receiver.onResult(value);
    }

    /**
     * The unchecked cast throws ClassCastException if the object is not an OutcomeReceiver.
     */
    public static OutcomeReceiver sendCompatCast(Object object) {
        return (OutcomeReceiver) object;
    }

}
