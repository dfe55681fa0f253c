package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.UserHandle;

import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;

/**
 * Stand-in for the phone's resolution of a user-qualified authority ("0@authority", the form
 * ContentProvider.maybeAddUserId gives): the phone hands the call to the provider of that
 * authority for that user, with the user id taken off every uri, as ContentProvider's transport
 * does. The host has one user, the owner (0); install() registers "0@authority" for each of the
 * app's providers.
 */
public class UserQualifiedProvider extends ContentProvider {
    private final Uri mAuthorityUri;

    UserQualifiedProvider(String authority) {
        mAuthorityUri = new Uri.Builder().scheme("content").authority(authority).build();
    }

    static void install(Application app) {
        for (ProviderInfo provider : shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).providers) {
            for (String authority : provider.authority.split(";")) {
                ShadowContentResolver.registerProviderInternal(UserHandle.myUserId() + "@" + authority,
                        new UserQualifiedProvider(authority));
            }
        }
    }

    /** The provider of the plain authority, created from the manifest on first use. */
    private ContentProvider target() {
        return ShadowContentResolver.getProvider(mAuthorityUri);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return target().query(getUriWithoutUserId(uri), projection, selection, selectionArgs,
                sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return target().getType(getUriWithoutUserId(uri));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return target().insert(getUriWithoutUserId(uri), values);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return target().delete(getUriWithoutUserId(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return target().update(getUriWithoutUserId(uri), values, selection, selectionArgs);
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        ArrayList<ContentProviderOperation> plain = new ArrayList<ContentProviderOperation>();
        for (ContentProviderOperation operation : operations) {
            plain.add(new ContentProviderOperation(operation, getUriWithoutUserId(operation.getUri())));
        }
        return target().applyBatch(plain);
    }
}
