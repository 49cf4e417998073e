/*
 * Robolectric tests for the video path: when the video extra is true, ActiPrincipal shows the
 * video button. Clicking it stops MediaService and opens ActiVideo with the stream in URL_VIDEO,
 * which ActiVideo sets on its VideoView and starts. Without the extra the button is gone.
 * ActiVideo finishes, with a toast, on a string that is not a URL, and it also finishes on a
 * playback error.
 */
package com.renvenex.conquistador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static final String FLUJO = "https://radiouno.example.com/vivo";
    private final Anfitrion anfitrion = new Anfitrion();

    @After
    public void close() {
        anfitrion.close();
    }

    @Test
    public void theVideoButtonStopsTheAudioAndPlaysTheStream() {
        Anfitrion.addStream(FLUJO);
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "stream_url", FLUJO, "video", "true"));
        assertTrue(MediaService.isActive());
        View boton = actividad.findViewById(R.id.btn_video_repro);
        assertEquals(View.VISIBLE, boton.getVisibility());
        boton.performClick();
        assertEquals("com.renvenex.conquistador.accionStop", anfitrion.deliver().getAction());
        assertEquals(PlayerState.desconectado, MediaService.playState);

        // Robolectric only records started activities, so ActiVideo is built separately from the
        // recorded intent.
        Intent abierta = shadowOf(actividad).getNextStartedActivity();
        assertEquals(FLUJO, abierta.getStringExtra("URL_VIDEO"));
        ActiVideo video = Robolectric.buildActivity(ActiVideo.class, abierta).setup().get();
        ShadowVideoView pantalla = shadowOf((VideoView) video.findViewById(R.id.video));
        assertEquals(FLUJO, pantalla.getVideoURIString());
        // START means start() was called on the VideoView.
        assertEquals(ShadowVideoView.START, pantalla.getCurrentVideoState());
    }

    @Test
    public void hiddenWithoutTheExtraAndBadOrFailingUrlsClose() {
        ActiPrincipal actividad = anfitrion.start(Anfitrion.intent("titulo", "Radio Uno", "stream_url", FLUJO));
        assertEquals(View.GONE, actividad.findViewById(R.id.btn_video_repro).getVisibility());

        ActiVideo sinUrl = Robolectric.buildActivity(ActiVideo.class, new Intent().putExtra("URL_VIDEO", "no es url")).setup().get();
        assertTrue(sinUrl.isFinishing());
        assertEquals("No se pudo cargar el contenido", ShadowToast.getTextOfLatestToast());

        ActiVideo falla = Robolectric.buildActivity(ActiVideo.class, new Intent().putExtra("URL_VIDEO", FLUJO)).setup().get();
        VideoView video = falla.findViewById(R.id.video);
        // Invokes the VideoView's error listener directly with a null player to simulate a failing
        // stream.
        shadowOf(video).getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(falla.isFinishing());
    }
}
