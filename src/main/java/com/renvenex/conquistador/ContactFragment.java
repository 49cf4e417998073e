/*
 * Collects a name, email, place and message and posts them as form parameters to the mail URL held
 * in resources, together with the medio argument. The host activity must implement
 * ContactListener, which hears validation and network failures as numeric codes, the start of a
 * send, and the raw server reply. Sending starts from the options-menu item. That item is hidden
 * and the fields are disabled when no medio argument was given. pendingRequest holds one request
 * at a time, and it is cancelled and cleared when a new send starts or when it completes.
 */
package com.renvenex.conquistador;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

public class ContactFragment extends Fragment {

	private EditText nombre, correo, lugar, mensaje;
	/**
	 * Set back to null when the request completes or is cancelled.
	 */
	private Future<String> pendingRequest;
	/**
	 * Sent as the id parameter; stays null when no medio argument was given.
	 */
	private String medio;
	/**
	 * Cleared in onCreateView when medio is missing, so onCreateOptionsMenu hides the send item.
	 */
	private boolean menuEnabled = true;
	private ContactListener contactListener;

	//============  usuario a presionado enviar
	public void validateAndSend() {

		// Hides the soft keyboard from the focused view before validating.
		if ( getActivity() != null ) {
			View viewPadre = getActivity().getCurrentFocus();
			if (  viewPadre != null) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
				if (imm != null) {
					imm.hideSoftInputFromWindow(viewPadre.getWindowToken(), 0);
				}
			}
		}

		String nameText = nombre.getText().toString();
		String emailText = correo.getText().toString();
		String countryText = lugar.getText().toString();
		String messageText = mensaje .getText().toString();

		// Checks stop at the first failure: any empty field reports 6, a name under 2 characters
		// 7, an email not matching AppConstants.correo 8, and a message under 10 characters 9. For
		// example, a one-letter name reports 7 even when the email is also invalid.
		if( nameText.length() > 0 && emailText.length() > 0 && countryText.length() > 0 && messageText.length() > 0) {

			if(nameText.length() < 2) {
				if(contactListener != null) contactListener.onError( 7 );
				return;
			}

			// debo verificar si el mail es valido
			if(!AppUtils.matchesPattern(emailText, AppConstants.correo)) {
				if(contactListener != null) contactListener.onError( 8 );
				//aviso que el mail esta mal
				return;
			}

			if(messageText.length() < 10){
				if(contactListener != null) contactListener.onError( 9 );
				return;
			}

			//todos los campos estan completos
			sendMessage(nameText, emailText, countryText, messageText);

		}
		else {
			// faltan completar campos
			if(contactListener != null) contactListener.onError( 6 );
		}

	}

	// =========== envio el mensaje ===========
	private void sendMessage(String name, String email, String country, String message) {
		if ( pendingRequest != null && !pendingRequest.isCancelled() ) cancelPending();
		if ( contactListener != null) contactListener.onSending();

		Builders.Any.B builder = Ion.with( this ).load("POST", getString(R.string.appConfigURLMail) );

		builder.setBodyParameter("tipo", "app-android-desdepy");
		builder.setBodyParameter("id", medio.trim());
		builder.setBodyParameter("name", name);
		builder.setBodyParameter("email", email);
		builder.setBodyParameter("country", country);
		builder.setBodyParameter("message", message);
		pendingRequest = builder.asString();
		pendingRequest.setCallback( new FutureCallback<String>(){

			@Override
			public void onCompleted(Exception error, String result) {
				// Clears pendingRequest first, so a later send does not cancel this finished
				// request.
				cancelPending();
				if(error != null) {
					if (contactListener != null) contactListener.onError( 12 );
					error.printStackTrace();
				}
				else { // la solicitud termino sin error
					setFieldsEnabled( true );

					// Only an exact OK, after trimming, clears the form and puts focus back on the
					// name field. Either way the raw reply goes to onResponse.
					if (result.trim().equals("OK")) {
						nombre.setText("");
						nombre.requestFocus();
						correo.setText("");
						lugar.setText("");
						mensaje.setText("");
					}

					if (contactListener != null)
						contactListener.onResponse(result);
				}
			}
		});
	}

	private void setFieldsEnabled( boolean status ) {
		nombre.setEnabled( status );
		correo.setEnabled( status );
		lugar.setEnabled( status );
		mensaje.setEnabled( status );
	}

	// ============== interfaz cycle =================
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropped so a request that finishes after detach does not call into the departed
		// activity.
		contactListener = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		View parent = inflater.inflate(R.layout.frag_contacto, container, false);

		nombre = parent.findViewById(R.id.nombre);
		nombre.requestFocus();
		nombre.setHint( getString(R.string.nombre).toUpperCase() );
		AppUtils.applyFontToEditText( getContext(), getString(R.string.fuente_fina), nombre);

		correo = parent.findViewById(R.id.correo);
		correo.setHint( getString(R.string.correo_txt).toUpperCase() );
		AppUtils.applyFontToEditText( getContext(), getString(R.string.fuente_fina), correo);

		lugar = parent.findViewById(R.id.lugar);
		lugar.setHint( getString(R.string.pais_ciudad).toUpperCase() );
		AppUtils.applyFontToEditText( getContext(), getString(R.string.fuente_fina), lugar);

		mensaje = parent.findViewById(R.id.mensaje);
		mensaje.setHint( getString(R.string.mensaje).toUpperCase() );
		AppUtils.applyFontToEditText( getContext(), getString(R.string.fuente_fina), mensaje);

		Bundle arguments = getArguments();
		// With no medio there is no id to send, so the menu is rebuilt hidden, the fields are
		// disabled and code 17 is reported. onAttach has already set the listener by this point.
		if ( arguments == null || arguments.getString("medio") == null ) { // sin medio no se puede enviar
			menuEnabled = false;

			if ( getActivity() != null )
				getActivity().invalidateOptionsMenu();

			setFieldsEnabled( false );

			if (contactListener != null) contactListener.onError( 17 ); // tengo los campos y avisos inhabilitados
		}
		else {
			medio = arguments.getString("medio");
		}

		return parent;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Throws ClassCastException if the host context does not implement ContactListener.
		contactListener = (ContactListener) context; // obtengo el listener
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		MenuItem itemEnviar = menu.add(Menu.NONE, R.id.menu_enviar, Menu.NONE, null);
		itemEnviar.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if( getContext() != null) {
			Drawable drawableEnviar = ContextCompat.getDrawable(getContext(), R.drawable.ic_enviar);
			if (drawableEnviar != null) {
				drawableEnviar.setColorFilter(AppUtils.getThemeColor(getContext(), AppColors.acent), PorterDuff.Mode.SRC_IN);
				itemEnviar.setIcon(drawableEnviar);
			}
		}

		// invalidateOptionsMenu in onCreateView makes this run again, so the items are hidden even
		// if the menu was built earlier.
		if ( !menuEnabled ) { // si el menu no se habilita, se ocultan todas las opciones
			for (int i = 0; i < menu.size(); i++){
				menu.getItem(i).setVisible(false);
			}
		}

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Keeps the keyboard hidden on entry, even though the name field requests focus.
		if ( getActivity() != null )
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if ( item.getItemId() == R.id.menu_enviar ) {
			validateAndSend(); // intento mandar el contenido
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Needed for the menu callbacks to reach this fragment. Retaining the instance keeps medio
		// and pendingRequest across configuration changes, while onAttach supplies the new
		// activity as the listener.
		setHasOptionsMenu(true);
		setRetainInstance(true);
	}

	void cancelPending() {
		if ( pendingRequest != null ) {
			pendingRequest.cancel();
			pendingRequest = null;
		}
	}

	interface ContactListener  {

		void onError( int type );
		void onResponse( String response );
		void onSending();

	}

}
