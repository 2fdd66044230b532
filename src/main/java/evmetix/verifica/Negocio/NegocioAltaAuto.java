/*
 * Empty class; its public no-argument constructor does nothing.
 */
package evmetix.verifica.Negocio;

public class NegocioAltaAuto {
	
	public NegocioAltaAuto(){
	}
	
}
