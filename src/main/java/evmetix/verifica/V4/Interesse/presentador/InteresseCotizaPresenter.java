/*
 * Presenter for the car-quote screen, sitting between a weakly held view and the model.
 * actualizaVersiones loads matching car versions on a background AsyncTask; the list adapter then
 * pulls rows through getVersionesCount and bindViewHolder, and a tapped row hands its description
 * and id to the view. The leave* methods check the form fields and show a toast when one fails,
 * and leaveCP also starts the colonia lookup for the postal code. SolicitaOfertas finally opens
 * the InteresseOferta screen with the form values. setModel must run before any model-backed call,
 * because mModel starts null.
 */
package evmetix.verifica.V4.Interesse.presentador;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import evmetix.verifica.UI.R;
import evmetix.verifica.V4.Interesse.IInteresseCotiza;
import evmetix.verifica.V4.Interesse.vista.InteresseCotizaAutosViewHolder;
import evmetix.verifica.V4.Interesse.vista.InteresseOferta;
import evmetix.verifica.V4.models.InteresseAuto;

public class InteresseCotizaPresenter implements IInteresseCotiza.ProvidedPresenterOper,
        IInteresseCotiza.RequiredPresenterOper{

    /**
     * A weak reference, so the presenter does not keep the activity alive. get() may return null
     * once it is collected.
     */
    private WeakReference<IInteresseCotiza.RequiredViewOper> mView;
    private IInteresseCotiza.ProvidedModelOper mModel;

    public InteresseCotizaPresenter(IInteresseCotiza.RequiredViewOper view) {
        mView = new WeakReference<>(view);
    }

    /**
     * Always drops the view. It keeps the model across a configuration change so that a recreated
     * view can reattach through setViewAuto, and it needs setModel to have run.
     */
    @Override
    public void onDestroy(boolean isChangingConfiguration) {
        mView = null;
        mModel.onDestroy(isChangingConfiguration);
        if (!isChangingConfiguration) {
            mModel = null;
        }
    }

    /**
     * Throws with a message once onDestroy has cleared mView. If the view was collected it returns
     * null, and the caller's next method call throws NullPointerException instead; the try/catch
     * blocks here rely on both cases.
     */
    private IInteresseCotiza.RequiredViewOper getView() throws NullPointerException {
        if (mView != null)
            return mView.get();
        else
            throw new NullPointerException("View is unavailable");
    }

    @Override
    public void setViewAuto(IInteresseCotiza.RequiredViewOper v) {
        mView = new WeakReference<>(v);
    }

    public void setModel(IInteresseCotiza.ProvidedModelOper model) {
        mModel = model;

    }

    private void loadData(final String cadena) {}

    /**
     * Throws NullPointerException when the view is gone, like getView.
     */
    private Toast makeToast(String message) {
        return Toast.makeText(getView().getAppContext(), message, Toast.LENGTH_SHORT);
    }

    @Override
    public int getVersionesCount() {
        return mModel.getVersionesCount();
    }

    @Override
    public InteresseCotizaAutosViewHolder createViewHolder(ViewGroup viewGroup, int viewType) {
        // Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.ui_interesse_cotiza_cardview, viewGroup, false);
        return new InteresseCotizaAutosViewHolder(view);
    }

    @Override
    public void bindViewHolder(final InteresseCotizaAutosViewHolder holder, int position) {
        // The note is captured as final, so a later click reports the record bound at that moment.
        final InteresseAuto note = mModel.getNote(position);

        holder.descripcion.setText(note.getDescripcion());

        holder.descripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickSelectVersion(note, holder.getAdapterPosition(), holder.getLayoutPosition());
            }
        });
    }

    @Override
    public void clickSelectVersion(final InteresseAuto note, final int adapterPos, final int layoutPos) {
        // Passes the chosen version's description and id to the view.
        getView().hideVersiones(note.getDescripcion(),note.getId_auto());
    }


    @Override
    public void SolicitaOfertas(String mIdAuto,
                                String nombre,
                                String correo,
                                String tel,
                                String cp) {
        // Today's date is sent as the policy start, formatted as a four-digit year, month and day
        // joined by dashes.
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String stringDate = dateFormat.format(date);
        Intent mIntent = new Intent(getActivityContext(), InteresseOferta.class);
        // Comes from the colonia lookup in leaveCP, and is an empty string when the postal code
        // matched nothing.
        mIntent.putExtra("codColonia", mModel.getColonia1() );
        mIntent.putExtra("cp", cp);
        mIntent.putExtra("email", correo);
        mIntent.putExtra("idAuto", mIdAuto);
        mIntent.putExtra("inicioVigencia", stringDate);
        mIntent.putExtra("nombre", nombre);
        mIntent.putExtra("telefono", tel);
        // The package and term are sent as the fixed strings "1" and "4".
        mIntent.putExtra("paquete", "1");
        mIntent.putExtra("plazo", "4");

        getActivityContext().startActivity(mIntent);
    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public boolean leaveCP(final String cadena) {
        // Only the length is tested, so any five characters pass and "0100" fails.
        if (cadena.length() == 5) {
            try {
                getView().showProgress();

                // Perform an asynchronous request to the server.
                new AsyncTask<Void, Void, Boolean>() {

                    @Override
                    protected Boolean doInBackground(Void... voids) {
                        // Runs on a background thread; mModel is read then, and a screen closed
                        // meanwhile has cleared it: nothing is looked up.
                        IInteresseCotiza.ProvidedModelOper modelo = mModel;
                        // Succeeds whenever the DAO returned a list; an empty list still counts as
                        // success.
                        return modelo != null && modelo.getIdColonia(cadena);
                    }

                    @Override
                    protected void onPostExecute(final Boolean success) {
                        try {
                            // Runs on the main thread once the background work ends. If the view
                            // is gone, the NullPointerException is caught and logged.
                            getView().hideProgress();

                            if (!success) {
                                getView().showToast(makeToast("Error loading data."));
                            } else {
                                // The view decides how to show the colonia result, including the
                                // empty case.
                                getView().notifyDataSetChangedCP();
                            }
                        } catch (NullPointerException ex) {
                            ex.printStackTrace();
                        }
                    }
                }.execute();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            }
        } else {
            getView().showToast(makeToast("El Código Postal es inválido"));
            return false;
        }
        // Returns true as soon as the lookup has been started. Its outcome arrives later, either
        // as a toast or through notifyDataSetChangedCP.
        return true;
    }

    @Override
    public String getColonia1() {
        return mModel.getColonia1();
    }

    /**
     * Returns null instead of throwing once the view is cleared. The model's constructor uses this
     * to build its DAO.
     */
    @Override
    public Context getAppContext() {
        try {
            return getView().getAppContext();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    @Override
    public Context getActivityContext() {
        try {
            return getView().getActivityContext();
        } catch (NullPointerException ex) {
            return null;
        }
    }

    @Override
    public boolean leaveNombre(String mTextNombre) {
        // Requires at least six characters, so "Maria" (5) is rejected.
        if (mTextNombre.length() <= 5){
            getView().showToast(makeToast("El Nombre no es válido"));
            return false;
        }else{
            return true;
        }
    }

    @Override
    public boolean leaveCorreo(String mTextCorreo) {
        if (isValidEmail(mTextCorreo)){
            return true;
        }else{
            getView().showToast(makeToast("El Correo es inválido"));
            return false;
        }
    }

    @Override
    public boolean leaveTelefono(String mTextTel) {
        // Only the length is checked: exactly ten characters pass.
        if (mTextTel.length() != 10){
            getView().showToast(makeToast("El Teléfono no es válido, 10 digitos requeridos"));
            return false;
        }else{
            return true;
        }
    }


    private boolean isValidEmail(String target) {
        // TextUtils.isEmpty treats null as empty, so a null address returns false rather than
        // throwing.
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    @SuppressLint("StaticFieldLeak")
    @Override
    public void actualizaVersiones(final String cadena) {
        try {
            getView().showProgress();
            // Shows the versions list before loading starts, so the progress display and the list
            // area appear together.
            getView().showVersiones();

            // Perform an asynchronous request to the server.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... voids) {
                    // Reads mModel on the background thread; if a closed screen has already
                    // cleared it, nothing is loaded.
                    IInteresseCotiza.ProvidedModelOper modelo = mModel;
                    return modelo != null && modelo.loadData(cadena);
                }

                @Override
                protected void onPostExecute(final Boolean success) {
                    try {
                        getView().hideProgress();

                        if (!success) {
                            getView().showToast(makeToast("Error loading data."));
                        } else {
                            // A refreshed list reaches the adapter through getVersionesCount and
                            // bindViewHolder.
                            getView().notifyDataSetChangedAuto();
                        }
                    } catch (NullPointerException ex) {
                        ex.printStackTrace();
                    }
                }
            }.execute();
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }


    /**
     * NOT USED
     * **/
    private void openSelectAlert(final InteresseAuto note, final int adapterPos, final int layoutPos) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getActivityContext(), android.R.style.Theme_DeviceDefault_Dialog);

        mBuilder.setPositiveButton("CONTINUAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        mBuilder.setNegativeButton("REGRESAR", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        mBuilder.setTitle("Cotizar");
        mBuilder.setMessage("¿SOLICITAR OFERTAS PARA " + note.getDescripcion() + " ?");
        AlertDialog exitDialog = mBuilder.create();

        try {
            getView().showAlert(exitDialog);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }
    }

    public InteresseAuto makeNote(String noteText) {
        return null;
    }
}
