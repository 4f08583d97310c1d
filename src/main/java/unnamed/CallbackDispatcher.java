/*
 * Routes many unrelated callbacks through one class, where each method casts the shared `payload`
 * to the type it needs. The `kind` byte is set by the constructor, and `accept`, `toString` and
 * the byte-only constructor branch on it. The methods cover several jobs: sending a request to a
 * bound service through a Parcel, delivering permission results to a fragment, measuring and
 * animating RecyclerView items, writing protobuf groups and nested messages, and keeping a
 * consent-origin map with its string code. It also forwards Google credential results to the
 * activity's UI thread. Callers must only invoke methods that match the payload they supplied, or
 * the cast throws ClassCastException.
 */
package unnamed;

import android.app.Service;
import android.os.Parcel;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.core.util.Preconditions;
import androidx.core.view.ViewPropertyAnimatorUpdateListener;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.identity.GetSignInIntentRequest;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.pelmezo.bankerludo2.MainActivity;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Map;

public class CallbackDispatcher implements ResultCallback, ValueSupplier, ScrollStateListener, CredentialManagerCallback, ClientCall, ViewPropertyAnimatorUpdateListener, ChildBoundsCallback {
    /**
     * Final and fixed at construction; it picks the branch in accept (14 versus anything else),
     * toString (16 versus anything else) and the byte constructor.
     */
    public final byte kind;
    /**
     * The runtime type depends on the constructor or caller, and each method casts it on use, so
     * it carries no type guarantee of its own.
     */
    public Object payload;
    /**
     * Built once in the static block with code 16; the kind-1 byte constructor places it second in
     * its factory array, after GeneratedInfoFactory.INSTANCE.
     */
    public static final FallbackInfoFactory BYTE_CACHE;
    public static volatile CallbackDispatcher instance;

    static {
        FallbackInfoFactory byteCalculator = new FallbackInfoFactory((byte) 16);
        BYTE_CACHE = byteCalculator;
    }

    public CallbackDispatcher(Object value, byte type) {
        this.kind = type;
        this.payload = value;
    }

    @Override
    public void onIndexChanged(int index) {
    }

    @Override
    public void accept(Object firstArg, Object secondArg) {
        try {
            // Only kind 14 takes the one-way path; every other kind, including 15 from the sign-in
            // constructor, falls to the default branch.
            switch (kind) {
                case 14: {
                    OneWayClient requestHolder = (OneWayClient) firstArg;
                    CompletionSource completionCallback = (CompletionSource) secondArg;
                    OneWayService apiService = (OneWayService) requestHolder.getService();
                    ParcelableRequest requestData = (ParcelableRequest) payload;

                    // Parcels come from a pool, so this one is recycled in the finally block even
                    // when transact throws.
                    Parcel request = Parcel.obtain();
                    request.writeInterfaceToken(apiService.descriptor);
                    int flags = ParcelSupport.FLAGS;
                    // A leading int marks presence, 0 for null and 1 for a request that follows,
                    // so the receiver can tell the two apart before reading fields.
                    if (requestData == null) {
                        request.writeInt(0);
                    } else {
                        request.writeInt(1);
                        requestData.writeToParcel(request, 0);
                    }
                    try {
                        // The last argument is 1, the one-way flag, and the reply parcel is null,
                        // so the call does not wait; the completion source is resolved with null
                        // straight after, not from any reply.
                        apiService.remote.transact(1, request, null, 1);
                    } finally {
                        request.recycle();
                    }
                    completionCallback.setResult(null);
                    break;
                }
                default: {
                    SignInApiClient signInClient = (SignInApiClient) firstArg;
                    CompletionSource resultCallback = (CompletionSource) secondArg;
                    // The wrapper carries the completion source across the binder, so the result
                    // arrives later through it rather than from this method.
                    BinderCallback callbackWrapper = new BinderCallback(resultCallback, (byte) 3);
                    ServiceProxy apiService = (SignInService) signInClient.getService();
                    GetSignInIntentRequest signInRequest = (GetSignInIntentRequest) payload;

                    // A null request is rejected before any parcel is obtained.
                    Checks.checkNotNull(signInRequest);
                    Parcel request = apiService.obtainData();
                    int requestType = ParcelWriter.FLAGS;
                    // The callback binder is written before the request, and the receiving side
                    // reads them in that order.
                    request.writeStrongBinder(callbackWrapper);
                    ParcelWriter.writeParcelable(request, signInRequest);
                    apiService.send(request, 3);
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions such as those from transact leave unwrapped; the throw keyword
            // only satisfies flow analysis, since sneakyThrow never returns.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void handlePermissionResult(Object activityResult) {
        final Map<String, Boolean> permissionResults = (Map<String, Boolean>) activityResult;
        final FragmentController fragment = (FragmentController) payload;
        // Names and results are copied separately, and they line up by index because keySet and
        // values of the same unchanged map iterate in the same order.
        final String[] permissions = permissionResults.keySet().toArray(new String[0]);
        ArrayList<Boolean> values = new ArrayList<>(permissionResults.values());
        int[] grantResults = new int[values.size()];
        for (int i = 0; i < values.size(); i++) {
            // A granted permission maps to 0 and a denied one to -1; for example {A=true, B=false}
            // gives [0, -1].
            grantResults[i] = values.get(i) ? 0 : -1;
        }
        // The oldest pending launch record is taken; an empty deque yields null and only a
        // warning.
        final LaunchedFragment request = (LaunchedFragment) fragment.launchedFragments.pollFirst();
        if (request == null) {
            Log.w("FragmentManager", "No permissions were requested for " + this);
        } else {
            final String who = request.who;
            // The fragment is looked up by its who id, which can fail if it left the store while
            // the request was pending.
            final androidx.fragment.app.Fragment target = fragment.fragmentStore.findByWho(who);
            if (target == null) {
                Log.w("FragmentManager", "Permission request result delivered for unknown Fragment " + who);
            } else {
                target.onRequestPermissionsResult(request.requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public int getSpaceAfter() {
        ItemLayoutManager layoutManager = (ItemLayoutManager) payload;
        // For example, a height of 800 with a bottom padding of 16 gives 784.
        return layoutManager.height - layoutManager.getPaddingBottom();
    }

    @Override
    public void onScrollStateChanged(int state) {
    }

    @Override
    public int getDecoratedTop(View view) {
        ItemLayoutParams params = (ItemLayoutParams) view.getLayoutParams();
        // The top margin and the decoration inset are both subtracted; for example top 100, inset
        // 8 and margin 4 give 88.
        return view.getTop() - ((ItemLayoutParams) view.getLayoutParams()).decorInsets.top - params.topMargin;
    }

    @Override
    public void onScrolled(int dx, float dy) {

    }

    public void animateChange(ItemViewHolder holder, ItemPosition preInfo, ItemPosition postInfo) {
        RecyclerView recyclerView = (RecyclerView) payload;
        // The holder is kept out of the recycle pool while it animates.
        holder.setRecyclable(false);
        DefaultAnimator animator = (DefaultAnimator) recyclerView.c0;
        boolean animated;
        // A move runs only when a previous position exists and differs, as in (0,0) to (0,50); a
        // null preInfo or an unchanged position leads to the fade-in branch instead.
        if (preInfo != null && (preInfo.left != postInfo.left || preInfo.top != postInfo.top)) {
            animated = animator.animateMove(holder, preInfo.left, preInfo.top, postInfo.left, postInfo.top);
        } else {
            // Fade the view in from fully transparent
            animator.resetAnimation(holder);
            holder.itemView.setAlpha(0.0f);
            animator.pendingAdditions.add(holder);
            animated = true;
        }
        // P is called only when something was queued or started.
        if (animated) {
            recyclerView.P();
        }
    }

    @Override
    public Object get() {
        return payload;
    }

    public void animateMove(ItemViewHolder holder, ItemPosition preInfo, ItemPosition postInfo) {
        RecyclerView recyclerView = (RecyclerView) payload;
        // The holder is taken out of scrap before it is animated.
        recyclerView.q.unscrap(holder);
        recyclerView.f(holder);
        holder.setRecyclable(false);
        DefaultAnimator animator = (DefaultAnimator) recyclerView.c0;
        int fromLeft = preInfo.left;
        int fromTop = preInfo.top;
        View view = holder.itemView;
        // A null postInfo falls back to the view's current left and top.
        int left = postInfo == null ? view.getLeft() : postInfo.left;
        int top = postInfo == null ? view.getTop() : postInfo.top;
        boolean animated;
        if (!holder.isRemoved() && (fromLeft != left || fromTop != top)) {
            // The view is placed at its destination with its size kept; for example, 200x50 moved
            // to (0,120) gets the bounds (0,120,200,170).
            view.layout(left, top, view.getWidth() + left, view.getHeight() + top);
            animated = animator.animateMove(holder, fromLeft, fromTop, left, top);
        } else {
            // A removed holder, or one whose position did not change, is queued as a pending
            // removal rather than moved.
            animator.resetAnimation(holder);
            animator.pendingRemovals.add(holder);
            animated = true;
        }
        if (animated) {
            recyclerView.P();
        }
    }

    public void writeGroup(int fieldNumber, Object obj, ProtoSchema schema) throws ProtoWriteException {
        ProtoOutput output = (ProtoOutput) payload;
        ProtoMessage message = (ProtoMessage) obj;
        // Start-group tag (wire type 3), the message fields, then an end-group tag (wire type 4)
        // with the same field number; groups carry no length prefix.
        output.writeTag(fieldNumber, 3);
        schema.writeTo(message, output.writer);
        output.writeTag(fieldNumber, 4);
    }

    // Maps a numeric priority code to the origin of the consent setting
    public void setPermissionFromCode(ConsentType permission, int code) {
        ConsentOrigin permissionState = ConsentOrigin.UNSET;
        // Both -20 and 0 map to API, and any code not listed stays UNSET; for example, 30 gives
        // INITIALIZATION and 5 gives UNSET.
        switch (code) {
            case -30:
                permissionState = ConsentOrigin.TCF;
                break;
            case -20:
            case 0:
                permissionState = ConsentOrigin.API;
                break;
            case -10:
                permissionState = ConsentOrigin.MANIFEST;
                break;
            case 30:
                permissionState = ConsentOrigin.INITIALIZATION;
                break;
        }
        ((EnumMap<ConsentType, ConsentOrigin>) payload).put(permission, permissionState);
    }

    /**
     * Replaces any origin already stored for that consent type.
     */
    public void setPermission(ConsentType permission, ConsentOrigin state) {
        ((EnumMap<ConsentType, ConsentOrigin>) this.payload).put(permission, state);
    }

    @Override
    public View getChildAt(int index) {
        return ((ItemLayoutManager) payload).getChildAt(index);
    }

    public boolean isPlayStoreVersionSupported() {
        MeasurementHost installReferrerHandler = (MeasurementHost) payload;
        try {
            // Returns true only when the installed version code reaches the threshold.
            return PackageWrappers.of(installReferrerHandler.context).getPackageInfo(128, "com.android.vending").versionCode >= 80837300;
        } catch (Exception e) {
            EventLogger logger = installReferrerHandler.logger;
            MeasurementHost.checkInitialized(logger);
            logger.warnings.log(e, "Failed to retrieve Play Store version for Install Referrer");
            return false;
        }
    }

    public void writeNested(int fieldNumber, Object obj, ProtoSchema schema) throws ProtoWriteException {
        ProtoOutput output = (ProtoOutput) payload;
        ProtoMessage message = (ProtoMessage) obj;
        // Wire type 2 is length-delimited, so the size is computed and written as a varint before
        // the body, and it must equal the bytes the schema then writes.
        output.writeTag(fieldNumber, 2);
        output.writeVarint32(((AbstractProtoMessage) message).getSerializedSize(schema));
        schema.writeTo(message, output.writer);
    }

    @Override
    public int getChildCount() {
        return ((ItemLayoutManager) payload).getChildCount();
    }

    @Override
    public void onAnimationUpdate(View view) {
        ((View) ((AnimatedViewOwner) payload).view.getParent()).invalidate();
    }

    @Override
    public void onError(Object error) {
        GetCredentialException e = (GetCredentialException) error;
        Log.e("MainActivity", "Google credential error: " + e.getClass().getSimpleName(), e);
        MainActivity activityRef = (MainActivity) payload;
        String errorMsg = e.getMessage();
        int signInState = MainActivity.googleSignInState;
        // The error path passes a null token and the message; the success path passes the reverse.
        activityRef.runOnUiThread(new ActivityTask(activityRef, (String) null, errorMsg, (byte) 4));
    }

    @Override
    public void onResult(Object result) {
        GetCredentialResponse response = (GetCredentialResponse) result;
        MainActivity activityRef = (MainActivity) payload;
        Credential credential = response.getCredential();
        boolean handled = false;

        // Only a custom credential whose type matches the Google ID token type is parsed; anything
        // else leaves handled false.
        if (credential instanceof CustomCredential && "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(credential.getType())) {
            CustomCredential customCredential = (CustomCredential) credential;
            try {
                GoogleIdTokenCredential googleCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
                String idToken = googleCredential.getIdToken();
                int signInState = MainActivity.googleSignInState;
                activityRef.runOnUiThread(new ActivityTask(activityRef, idToken, (String) null, (byte) 4));
                handled = true;
            } catch (Exception e) {
                Log.e("MainActivity", "Failed to parse Google ID token", e);
                String errorMsg = "Failed to read Google credential";
                int signInState = MainActivity.googleSignInState;
                activityRef.runOnUiThread(new ActivityTask(activityRef, (String) null, errorMsg, (byte) 4));
                handled = true;
            }
        }
        
        if (!handled) {
            String unsupportedType = credential.getType();
            Log.w("MainActivity", "Unexpected credential type: " + unsupportedType);
            String errorMsg = "Unsupported credential type";
            int signInState = MainActivity.googleSignInState;
            activityRef.runOnUiThread(new ActivityTask(activityRef, (String) null, errorMsg, (byte) 4));
        }
    }

    public EventLogger getLogger() {
        Service service = (Service) this.payload;
        // The logger is checked for initialization before it is returned.
        MeasurementHost host = MeasurementHost.getInstance(service, null, null);
        EventLogger logger = host.logger;
        MeasurementHost.checkInitialized(logger);
        return logger;
    }

    @Override
    public int getDecoratedBottom(View view) {
        ItemLayoutParams params = (ItemLayoutParams) view.getLayoutParams();
        // The mirror of getDecoratedTop: the bottom inset and margin are added; for example 200, 8
        // and 4 give 212.
        return view.getBottom() + ((ItemLayoutParams) view.getLayoutParams()).decorInsets.bottom + params.bottomMargin;
    }

    @Override
    public String toString() {
        byte messType = this.kind;
        switch (messType) {
            case 16: {
                // The output is a leading "1" plus one code per ConsentType in enum declaration
                // order, so its length is one more than the number of constants; missing entries
                // count as UNSET.
                StringBuilder result = new StringBuilder("1");
                EnumMap<ConsentType, ConsentOrigin> permissions = (EnumMap<ConsentType, ConsentOrigin>) this.payload;
                ConsentType[] allPermissions = ConsentType.values();
                for (ConsentType perm : allPermissions) {
                    ConsentOrigin state = permissions.get(perm);
                    if (state == null) {
                        state = ConsentOrigin.UNSET;
                    }
                    result.append(ConsentOrigin.toCode(state));
                }
                String finalString = result.toString();
                return finalString;
            }
            default: {
                return super.toString();
            }
        }
    }

    public CallbackDispatcher(IdentityClient unusedBuilder, GetSignInIntentRequest request) {
        // The client argument is not stored; kind 15 sends accept down its default sign-in branch.
        this.kind = (byte) 15;
        this.payload = request;
    }

    public CallbackDispatcher(ProtoOutput outputStream) {
        this.kind = (byte) 18;
        Charset unused = ProtoInternal.CHARSET;
        this.payload = outputStream;
        // Registers this object as the output's writer, so the schema.writeTo calls in writeGroup
        // and writeNested pass back through here.
        outputStream.writer = this;
    }

    public CallbackDispatcher(StateSource source) {
        this.kind = (byte) 17;
        // Stores the source's state object itself, which get later returns.
        this.payload = source.state;
    }

    public CallbackDispatcher(EnumMap<ConsentType, ConsentOrigin> permissionMap) {
        this.kind = (byte) 16;
        // The argument's entries are copied into a new map, so later edits to the caller's map do
        // not reach this one.
        EnumMap<ConsentType, ConsentOrigin> newMap = new EnumMap<>(ConsentType.class);
        this.payload = newMap;
        newMap.putAll(permissionMap);
    }

    public CallbackDispatcher(EditText editText) {
        this.kind = (byte) 5;
        Preconditions.checkNotNull(editText, "editText cannot be null");
        // The null check runs before wrapping, so a null EditText fails with that message.
        this.payload = new EditTextWrapper(editText, (byte) 15);
    }

    public CallbackDispatcher(byte dispatcherType) {
        this.kind = dispatcherType;
        // Kind 1 gets a composite of two factories, kind 12 leaves payload null, kind 16 gets an
        // empty EnumMap, and any other kind gets an empty HashSet.
        switch (dispatcherType) {
            case 1: {
                InfoFactory[] factories = {GeneratedInfoFactory.INSTANCE, BYTE_CACHE};
                CompositeHolder messageHandler = new CompositeHolder((byte) 19);
                messageHandler.contents = factories;
                Charset charset = ProtoInternal.CHARSET;
                this.payload = messageHandler;
                break;
            }
            case 12: {
                break;
            }
            case 16: {
                this.payload = new EnumMap<>(ConsentType.class);
                break;
            }
            default: {
                this.payload = new HashSet<>();
                break;
            }
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable propagates unchanged.
        throw (T) thrown;
    }
}
