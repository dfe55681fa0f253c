package start;

import android.content.AsyncQueryHandler;

import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's AsyncQueryHandler in the start program: Robolectric's own shadow
 * answers a query inside startQuery, on the calling thread; a device answers later, from its worker
 * thread through the main looper. This shadow shadows nothing, so the framework's own class runs.
 */
@Implements(AsyncQueryHandler.class)
public class DeviceAsyncQueryHandler {
}
