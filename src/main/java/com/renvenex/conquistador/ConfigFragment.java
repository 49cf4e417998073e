/*
 * Shows a settings screen whose four switches mirror the boolean preferences AUTOPLAY,
 * DETENER_AURICULAR, NOTIFICACIONES_PUSH and ANIMACIONES, and whose autostop row steps a
 * sleep-timer value stored under AUTOSTOP. Tapping a row flips its switch, and the switch listener
 * writes the new state back, so preferences are saved in one place whichever of the two was
 * touched. The autostop row advances the timer on click and cancels it on long click. Each timer
 * change is sent to MediaService as an intent, saved, and shown again through updateAutostopText,
 * which fades the text when animations are on.
 */
package com.renvenex.conquistador;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

public class ConfigFragment extends Fragment implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener, View.OnLongClickListener {

	/**
	 * Kept as fields so onClick can toggle them when their surrounding row is tapped.
	 */
	private SwitchCompat autoplaySwitch, auricularSwitch, notiPushSwitch, animSwitch;
	/**
	 * Kept as a field because updateAutostopText rewrites it after each timer change, including
	 * from an animation callback.
	 */
	private TextView autostopDescription;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View parent = inflater.inflate(R.layout.frag_config, container, false);

		// The entrance slide runs only when ANIMACIONES is true, and an unset key reads as true.
		if(getActivity() != null && AppUtils.getBooleanPref(getActivity(), "ANIMACIONES", true)) {
			LinearLayout contenedorPrincipal =
					parent.findViewById(R.id.contenedor_pr_conf);
			if(contenedorPrincipal != null)
				AppUtils.startAnimation(getActivity(), contenedorPrincipal, R.anim.slide_to_left);
		}

		LinearLayout contenedorAutoplay = parent.
				findViewById(R.id.contenedor_config_autoplay);
		contenedorAutoplay.setOnClickListener(this);

		LinearLayout contenedorAuricular = parent.
				findViewById(R.id.contenedor_config_auricular);
		contenedorAuricular.setOnClickListener(this);

		LinearLayout contenedorAutostop = parent.
				findViewById(R.id.contenedor_config_autostop);
		contenedorAutostop.setOnClickListener(this);
		contenedorAutostop.setOnLongClickListener(this);

		LinearLayout contenedorNotPush = parent.
				findViewById(R.id.contenedor_config_notiPush);
		contenedorNotPush.setOnClickListener(this);

		LinearLayout contenedorAnim = parent.
				findViewById(R.id.contenedor_config_anim);
		contenedorAnim.setOnClickListener(this);

		// The listener is attached before the saved state is applied, so setChecked(true) also
		// calls onCheckedChanged, which finds the preference already true and writes nothing. When
		// the preference is false the switch keeps the state it was inflated with.
		autoplaySwitch = parent.findViewById(R.id.switch_config_autoplay);
		autoplaySwitch.setOnCheckedChangeListener(this);
		if( AppUtils.getBooleanPref(getActivity(), "AUTOPLAY", true) && !autoplaySwitch.isChecked() ) {
			autoplaySwitch.setChecked(true);
		}

		auricularSwitch = parent.findViewById(R.id.switch_config_auricular);
		auricularSwitch.setOnCheckedChangeListener(this);
		if( AppUtils.getBooleanPref(getActivity(), "DETENER_AURICULAR", true) && !auricularSwitch.isChecked() ) {
			auricularSwitch.setChecked(true);
		}

		notiPushSwitch = parent.findViewById(R.id.switch_config_notiPush);
		notiPushSwitch.setOnCheckedChangeListener(this);
		if( AppUtils.getBooleanPref(getActivity(), "NOTIFICACIONES_PUSH", true) && !notiPushSwitch.isChecked() ) {
			notiPushSwitch.setChecked(true);
		}

		animSwitch = parent.findViewById(R.id.switch_config_anim);
		animSwitch.setOnCheckedChangeListener(this);
		if( AppUtils.getBooleanPref(getActivity(), "ANIMACIONES", true) && !animSwitch.isChecked() ){
			animSwitch.setChecked(true);
		}

		autostopDescription = parent.findViewById(R.id.descripcion_config_autostop);
		// The default 0 means no timer; passing false shows the first text without the fade.
		long valorAutoStop = AppUtils.getLongPref(getActivity(), "AUTOSTOP", 0L);
		updateAutostopText(valorAutoStop, false);

		TextView cabecera1 = parent.findViewById(R.id.cab_config_1);
		AppUtils.applyFontToTextView( getContext(), getString(R.string.fuente_fina), cabecera1);

		TextView autoplayTitle = parent.findViewById(R.id.titulo_config_autoplay);
		AppUtils.applyFontToTextView( getContext(), getString(R.string.fuente_fina), autoplayTitle);

		TextView auricularTitle = parent.findViewById(R.id.titulo_config_auricular);
		AppUtils.applyFontToTextView( getContext(), getString(R.string.fuente_fina), auricularTitle);

		TextView autostopDescriptionTitle = parent.findViewById(R.id.titulo_config_autostop);
		AppUtils.applyFontToTextView( getContext(), getString(R.string.fuente_fina), autostopDescriptionTitle);

		AppUtils.applyFontToTextView( getContext(), getString(R.string.fuente_fina), autostopDescription);

		TextView cabecera2 = parent.findViewById(R.id.cab_config_2);
		AppUtils.applyFontToTextView( getContext(), getString(R.string.fuente_fina), cabecera2);

		TextView notiPushTitle = parent.findViewById(R.id.titulo_config_notiPush);
		AppUtils.applyFontToTextView( getContext(), getString(R.string.fuente_fina), notiPushTitle);

		TextView animTitle = parent.findViewById(R.id.titulo_config_anim);
		AppUtils.applyFontToTextView( getContext(), getString(R.string.fuente_fina), animTitle);

		return parent;
	}

	/**
	 * Overload used after the user changes the timer, so the new text fades in when animations are
	 * on.
	 */
	void updateAutostopText(long millis) {
		updateAutostopText(millis, true );
	}

	/**
	 * Picks a unit by range: below one minute but not zero shows seconds, one minute up to just
	 * under an hour shows whole minutes, 0 shows the never text, and an hour or more shows whole
	 * hours. For example 300 000 ms gives 300 000 / 1000 / 60 = 5 minutes, and 90 000 ms shows 1
	 * minute because the division truncates.
	 */
	void updateAutostopText(long millis, boolean animar) {

		String texto;
		int valor;

		if( millis < 60_000 && millis!= 0) {
			valor = (int) (millis / 1000);
			texto = getString(R.string.despues_de_txt) + " " + valor + " " + getString(R.string.tiempo_seg);
		}
		else if( millis >= 60_000 && millis < 3_600_000 ){
			valor = (int) (millis / 1000 / 60);
			texto = getString(R.string.despues_de_txt) + " "+valor+" "+getString(R.string.tiempo_min);
		}
		else if( millis< 3_600_000) {
			texto = getString(R.string.nunca_txt);
		}
		else { // millis >= una hora
			valor = (int) (millis / 1000 / 60 / 60);
			texto = getString(R.string.despues_de_txt) + " "+valor+" "+getString(R.string.tiempo_hora);
		}

		if(getActivity() != null && AppUtils.getBooleanPref(getActivity(), "ANIMACIONES", true) && animar ) {

			// Fades the old text out over 110 ms, sets the new text when that ends, then fades in
			// over 240 ms. The return stops the text being set at once, which would show the new
			// value before the fade-out.
			try {
				Animation animacion = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
				animacion.setDuration(110);
				autostopDescription.startAnimation(animacion);
				animacion.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						autostopDescription.setText(texto);
						Animation animacionAux = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
						animacionAux.setDuration(240);
						autostopDescription.startAnimation(animacionAux);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				return;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		autostopDescription.setText( texto);
	}

	// cancela el temporizador si el parametro es true
	void scheduleAutostop( boolean cancelar ) {
		// Works out the next timer value, starts MediaService with it, saves it and refreshes the
		// text. Cancelling sends and stores 0 along the same path.
		long tiempoSeleccionado;
		long tiempoCancelar = 0;
		Intent temporizadorIntent = new Intent( getActivity(), MediaService.class );
		temporizadorIntent.setAction("com.renvenex.conquistador.accionAutoStop");
		if( !cancelar ) { // si es false avanza el temporizador
			tiempoSeleccionado  = getActivity() != null ? AppUtils.getLongPref(getActivity(), "AUTOSTOP", 0L) : 0;

			// Anything under 20 minutes gains 5, so repeated taps from 0 give 5, 10, 15 and 20
			// minutes, then 30 and 60, and then back to 0. A value matching no branch, such as 25
			// minutes, also resets to 0.
			if( tiempoSeleccionado  < 1_200_000 ) { // 20 min
					tiempoSeleccionado  += 300_000; // le sumo 5 minutos mas
			}
			else if ( tiempoSeleccionado == 1_200_000 ) { //20 min
				tiempoSeleccionado = 1_800_000; // modifico el valor para llevarlo a 30 minutos
			}
			else if ( tiempoSeleccionado  == 1_800_000 ) { // 30 min
				tiempoSeleccionado  = 3_600_000; // subo a una hora
			}
			else { // si el valor seleccionado es una hora o no se sabe
				tiempoSeleccionado  = tiempoCancelar;
			}
		}
		else // si es true quiere decir que se va a cancelar
			tiempoSeleccionado = tiempoCancelar;

		// The service gets the duration in milliseconds under this extra, with 0 meaning no timer.
		temporizadorIntent.putExtra("com.renvenex.conquistador.temporizador", tiempoSeleccionado);
		if( getActivity() != null )
			getActivity().startService( temporizadorIntent );
		// Saved so the next tap steps from this value and a rebuilt screen shows it.
		if( getActivity() != null )
			AppUtils.saveLong(getActivity(),"AUTOSTOP", tiempoSeleccionado);
		updateAutostopText( tiempoSeleccionado );
	}

	void startAutostop() { // inicia o avanza el temporizador
		scheduleAutostop( false );
	}

	// ** metodos que manejan los eventos de la interfaz de usuario **
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Preferences need a Context, so events that arrive with no attached activity are ignored.
		if ( getActivity() == null ) return;

		switch ( buttonView.getId() ) {
			case R.id.switch_config_autoplay:
				// Each case writes only when the switch differs from the stored value, with an
				// unset key read as true. This makes the echo from setChecked in onCreateView do
				// nothing.
				if (  isChecked && !AppUtils.getBooleanPref(getActivity(), "AUTOPLAY", true) )
					AppUtils.saveBoolean(getActivity(), "AUTOPLAY", true);
				else if (  !isChecked && AppUtils.getBooleanPref(getActivity(), "AUTOPLAY", true) )
					AppUtils.saveBoolean(getActivity(), "AUTOPLAY", false);
				break;
			case R.id.switch_config_auricular:
				if (  isChecked && !AppUtils.getBooleanPref(getActivity(),"DETENER_AURICULAR", true) )
					AppUtils.saveBoolean(getActivity(), "DETENER_AURICULAR", true);
				else if (  !isChecked && AppUtils.getBooleanPref(getActivity(),"DETENER_AURICULAR", true) )
					AppUtils.saveBoolean(getActivity(), "DETENER_AURICULAR", false);
				break;
			case R.id.switch_config_notiPush:
				if ( isChecked && ! AppUtils.getBooleanPref(getActivity(),"NOTIFICACIONES_PUSH", true))
					AppUtils.saveBoolean(getActivity(), "NOTIFICACIONES_PUSH", true);
				else if ( !isChecked &&  AppUtils.getBooleanPref(getActivity(),"NOTIFICACIONES_PUSH", true))
					AppUtils.saveBoolean(getActivity(), "NOTIFICACIONES_PUSH", false);
				break;
			case R.id.switch_config_anim:
				if ( isChecked && !AppUtils.getBooleanPref(getActivity(),"ANIMACIONES", true))
					AppUtils.saveBoolean(getActivity(), "ANIMACIONES", true);
				else if ( !isChecked && AppUtils.getBooleanPref(getActivity(),"ANIMACIONES", true))
					AppUtils.saveBoolean(getActivity(), "ANIMACIONES", false);
				break;
			default:
				break;
		}

	}

	@Override
	public void onClick(View v) {
		// Rows toggle their switch rather than writing preferences, which leaves the write to
		// onCheckedChanged.
		switch ( v.getId() ){
			case R.id.contenedor_config_autoplay:
				if ( autoplaySwitch.isChecked() ) autoplaySwitch.setChecked( false );
				else autoplaySwitch.setChecked( true );
				break;
			case R.id.contenedor_config_auricular:
				if ( auricularSwitch.isChecked() ) auricularSwitch.setChecked( false );
				else auricularSwitch.setChecked( true );
				break;
			case R.id.contenedor_config_autostop:
				startAutostop(); // inicio el temporizador
				// el tiempo inicial es cero (le sumo 5 minutos cada vez que se presiona)
				break;
			case R.id.contenedor_config_notiPush:
				if ( notiPushSwitch.isChecked() ) notiPushSwitch.setChecked( false );
				else notiPushSwitch.setChecked( true );
				break;
			case R.id.contenedor_config_anim:
				if ( animSwitch.isChecked() ) animSwitch.setChecked( false );
				else animSwitch.setChecked( true );
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning true consumes the long press, so the release does not also fire onClick and
		// advance the timer again right after cancelling it.
		switch ( v.getId() ){
			case R.id.contenedor_config_autostop: // me cargo el temporizador
				scheduleAutostop( true );
				return true;
			default:
				return false;
		}
	}
}
