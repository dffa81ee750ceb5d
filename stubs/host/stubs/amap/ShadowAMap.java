// Stands in for AMap's map renderer under Robolectric: the map draws nothing here (no native renderer), so this shadow
// reports the map loaded once its listener is set, and moves the camera at once on moveCamera/animateCamera, reporting
// the change finished at the new target on the main looper, as the rendered map does after it has moved.
package stubs.amap;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(AMap.class)
public class ShadowAMap {

    @RealObject AMap real;
    CameraPosition camera;
    AMap.OnCameraChangeListener cameraListener;

    @ForType(AMap.class)
    interface Real {
        @Direct CameraPosition getCameraPosition();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    @Implementation protected void setOnMapLoadedListener(AMap.OnMapLoadedListener l) {
        if (l != null) post(l::onMapLoaded);
    }

    @Implementation protected void setOnCameraChangeListener(AMap.OnCameraChangeListener l) { cameraListener = l; }

    @Implementation protected CameraPosition getCameraPosition() {
        return camera != null ? camera : reflector(Real.class, real).getCameraPosition();
    }

    /** A new target (a point, or the middle of bounds) and zoom; what the update leaves out stays. */
    @Implementation protected void moveCamera(CameraUpdate u) {
        CameraPosition c = getCameraPosition();
        AbstractCameraUpdateMessage m = u.getCameraUpdateFactoryDelegate();
        LatLng target = c.target;
        float zoom = c.zoom;
        if (m.cameraPosition != null) {
            if (m.cameraPosition.target != null) target = m.cameraPosition.target;
            if (!Float.isNaN(m.cameraPosition.zoom)) zoom = m.cameraPosition.zoom;
        } else if (m.bounds != null) {
            LatLngBounds b = m.bounds;
            target = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2, (b.southwest.longitude + b.northeast.longitude) / 2);
        }
        camera = new CameraPosition(target, zoom, c.tilt, c.bearing);
        CameraPosition moved = camera;
        post(() -> {
            if (cameraListener == null) return;
            cameraListener.onCameraChange(moved);
            cameraListener.onCameraChangeFinish(moved);
        });
    }

    @Implementation protected void animateCamera(CameraUpdate u) { moveCamera(u); }
}
