package evmetix.verifica.Negocio;

import java.util.Calendar;
import java.util.GregorianCalendar;

import evmetix.verifica.Diccionario.ConsHolograma;
import evmetix.verifica.Util.Adaptador;

/*
 * Obtiene la fecha de la siguiente verificación para autos de la zona metropolitana
 * por medio de lógica de negocio
 * */
public class NegocioAuto {

	/**
	 * Constante que indica el tiempo de antigüedad de autos en los cuales son exentos de programa verificacion.
	 */
	public static final int ANIOS_CERO = 6;
	/**
	 * Constante que indica el tiempo de antigüedad de autos en los cuales deben de verificar dos veces al año.
	 */
	public static final int ANIOS_SEGUNDA = 2;

	/**
	 * Obtiene la fecha de la siguiente verificación
	 * @param placa
	 * @param modelo
	 * @param holograma
	 * @param autoNuevo
	 * @param ultMesVerif
	 * @param ultAnioVerif
	 * @return
	 */
	public static int[] calcularProximaFecha(boolean autoNuevo, int modelo, String placa, int holograma, int ultMesVerif, int ultAnioVerif){
		// Every value here is taken from the device's current date and time zone, so results
		// change with the day of the call.
		GregorianCalendar hoy = new GregorianCalendar();
		int anioActual = hoy.get(Calendar.YEAR);
		int edadAuto = anioActual - modelo;
		int mesActual = hoy.get(Calendar.MONTH);
		char ultDigPlaca = Adaptador.obtenerUltimoDigitoPlaca(placa);
		// Calendar months are zero-based, so June is 5. From January to May this is negative
		// (March gives 2 - 6 = -4); from June on it equals the month index.
		int semFaltantes = (Calendar.JUNE > mesActual)?mesActual - 6:mesActual;

		// Branch order matters: the later holograma 0 branches only see cars that failed an
		// earlier test.
		if ( (holograma == ConsHolograma.DOBLE_CERO) && (semFaltantes > 0) && (edadAuto < ANIOS_SEGUNDA) ){
			//Primera vez verificando tiene como parametro para el calendario de verificaciones
			return verificarDespuesSemestre(ultDigPlaca, 5, ultMesVerif, ultAnioVerif);
		}else if ( (edadAuto>=ANIOS_SEGUNDA) && (edadAuto <= ANIOS_CERO) && (holograma == ConsHolograma.DOBLE_CERO) && autoNuevo ){
			//edadAuto<=6 & holo=0 & autoNuevo tiene como parametro para el calendario de verificaciones
			return verificarDespuesSemestre(ultDigPlaca, 3, ultMesVerif, ultAnioVerif);
		}else if ( (edadAuto>=ANIOS_SEGUNDA) && (edadAuto <= ANIOS_CERO) && (holograma == ConsHolograma.DOBLE_CERO) && !autoNuevo) {
			//Ya ha verificado mas de una vez, siempre debera tener como parametro el de 6 meses para el calendario de verificaciones
			return verificarDespuesSemestre(ultDigPlaca, 3, ultMesVerif, ultAnioVerif);
		}else if( (edadAuto <= ANIOS_CERO) && (holograma == ConsHolograma.DOBLE_CERO) ){
			// Reached by holograma 0 cars of age 6 or less that missed the earlier branches, that
			// is, new cars (age under 2) before June.
			return verificarDespuesSemestre(ultDigPlaca, 4, ultMesVerif, ultAnioVerif);
		}else{
			// Any holograma other than 0, or any car older than ANIOS_CERO, verifies on the
			// one-semester schedule.
			return verificarDespuesSemestre(ultDigPlaca, 1, ultMesVerif, ultAnioVerif);
		}

	}

	/**
	 * Obtiene el tipo de holograma con el cual debe de estar un auto.
	 * @param modelo
	 * @return
	 */
	public static int sugerirHolograma(int modelo){
		// Age is counted by calendar year only. For example, modelo 2010 in 2025 gives age 15,
		// which returns 2.
		GregorianCalendar hoy = new GregorianCalendar();
		int edadAuto = hoy.get(Calendar.YEAR) - modelo;
		if(edadAuto > 14){
			return ConsHolograma.DOS;
		}else if(edadAuto > 8){
			return ConsHolograma.UNO;
		}else if(edadAuto > 1){
			return ConsHolograma.CERO;
		}
		return ConsHolograma.DOBLE_CERO;
	}

	/**
	 * Obtiene la fecha en que el usuario debio de haber verificado en el último semestre.
	 * @param modelo
	 * @return	Fecha (primer día del mes) de la última verificación sugerida
	 */
	public static GregorianCalendar sugerirUltimaVerificacion(int modelo, String placa) {
		GregorianCalendar hoy = new GregorianCalendar();
		int edadAuto = hoy.get(Calendar.YEAR) - modelo;
		char lastDigit = Adaptador.obtenerUltimoDigitoPlaca(placa);
		// A negative age means the model year is later than the current year.
		if (edadAuto < 0) {		//Auto del modelo nuevo se asume que debe verificar ya
			return new GregorianCalendar(hoy.get(Calendar.YEAR), hoy.get(Calendar.MONTH), 1);
		} else if (edadAuto == 0) {	//verificó el semestre pasado
			switch (lastDigit) {
	            case '0':
	            case '9':
	                // When age is 0, subtracting edadAuto leaves the year unchanged; in the next
	                // branch it moves back one year.
	                return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.MAY, 1);
	            case '1':
	            case '2':
	            	 return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.APRIL, 1);
	            case '3':
	            case '4':
	            	 return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.MARCH, 1);
	            case '5':
	            case '6':
	            	 return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.JANUARY, 1);
	            case '7':
	            case '8':
	            	 return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.FEBRUARY, 1);
	            default :
	            	return new GregorianCalendar();	//Esto nunca deberia ocurrir
	        }
		} else if (edadAuto == 1) { //verificó 2 semestres pasados
			switch (lastDigit) {
	            case '0':
	            case '9':
	                return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.MAY, 1);
	            case '1':
	            case '2':
	            	 return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.APRIL, 1);
	            case '3':
	            case '4':
	            	 return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.MARCH, 1);
	            case '5':
	            case '6':
	            	 return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.JANUARY, 1);
	            case '7':
	            case '8':
	            	 return new GregorianCalendar(hoy.get(Calendar.YEAR)-edadAuto, Calendar.FEBRUARY, 1);
	            default :
	            	return new GregorianCalendar();	//Esto nunca deberia ocurrir
	        }
		} else {
			// Calendar.JUNE is 5, so the first half covers months 0 to 5.
			if (hoy.get(Calendar.MONTH) <= Calendar.JUNE) { //si estamos en el primer semestre del año
				switch (lastDigit) {
		            case '0':
		            case '9':
		            	if (hoy.get(Calendar.MONTH) >= Calendar.JUNE)
		            		return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.MAY, 1);
		            	else
		            		return new GregorianCalendar(hoy.get(Calendar.YEAR)-1, Calendar.NOVEMBER, 1);
		            case '1':
		            case '2':
		            	// Before the plate's month starts, the suggestion falls back to the
		            	// previous year's second-semester month.
		            	if (hoy.get(Calendar.MONTH) >= Calendar.MAY)
		            		return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.APRIL, 1);
		            	else
		            		return new GregorianCalendar(hoy.get(Calendar.YEAR)-1, Calendar.OCTOBER, 1);
		            case '3':
		            case '4':
		            	 if (hoy.get(Calendar.MONTH) >= Calendar.APRIL)
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.MARCH, 1);
		            	 else
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR)-1, Calendar.SEPTEMBER, 1);
		            case '5':
		            case '6':
		            	 if (hoy.get(Calendar.MONTH) >= Calendar.FEBRUARY)
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.JANUARY, 1);
		            	 else
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR)-1, Calendar.JULY, 1);
		            case '7':
		            case '8':
		            	 if (hoy.get(Calendar.MONTH) >= Calendar.MARCH)
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
		            	 else
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR)-1, Calendar.AUGUST, 1);
		            default :
		            	return new GregorianCalendar();	//Esto nunca deberia ocurrir
		        }
			} else {//si estamos en el segundo semestre del año
				switch (lastDigit) {
		            case '0':
		            case '9':
		            	if (hoy.get(Calendar.MONTH) >= Calendar.DECEMBER)
		            		return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.NOVEMBER, 1);
		            	else
		            		return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.MAY, 1);
		            case '1':
		            case '2':
		            	if (hoy.get(Calendar.MONTH) >= Calendar.NOVEMBER)
		            		return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.OCTOBER, 1);
		            	else
		            		return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.APRIL, 1);
		            case '3':
		            case '4':
		            	 if (hoy.get(Calendar.MONTH) >= Calendar.OCTOBER)
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.SEPTEMBER, 1);
		            	 else
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.MARCH, 1);
		            case '5':
		            case '6':
		            	 if (hoy.get(Calendar.MONTH) >= Calendar.AUGUST)
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.JULY, 1);
		            	 else
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.JANUARY, 1);
		            case '7':
		            case '8':
		            	 if (hoy.get(Calendar.MONTH) >= Calendar.SEPTEMBER)
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.AUGUST, 1);
		            	 else
		            		 return new GregorianCalendar(hoy.get(Calendar.YEAR), Calendar.FEBRUARY, 1);
		            default :
		            	return new GregorianCalendar();	//Esto nunca deberia ocurrir
		        }
			}
		}
	}

	/*
	 * Obtiene el semestre despues de la verificacion pasada
	 * */
	private static int[] verificarDespuesSemestre(char ultDigitoPlaca, int numSemestre, int ultMesVerif, int ultAnioVerif){
		// This stays -1 when numSemestre is not 1, 3, 4 or 5, and the year is then set to -1 as
		// well.
		int sigMesVerif = -1;
		if (numSemestre == 1){
			if (ultMesVerif <= Calendar.JUNE){ // Mes de la última verificación no superado
				sigMesVerif =  calcularMes(ultDigitoPlaca, 2);
			}else{
				ultAnioVerif++; // Se verifica en el siguiente
				sigMesVerif =  calcularMes(ultDigitoPlaca, 1);
			}
		}else if(numSemestre == 3){
			ultAnioVerif++;
			sigMesVerif =  (ultMesVerif <= Calendar.JUNE)?calcularMes(ultDigitoPlaca, 1):calcularMes(ultDigitoPlaca, 2);
		}else if(numSemestre == 4){ //Indica que es el primer semestre de verificar un auto nuevo.
			if (ultMesVerif <= Calendar.JUNE){
				ultAnioVerif++;
				sigMesVerif = calcularMes(ultDigitoPlaca, 2);
			}else{
				ultAnioVerif += 2; // Se verifica en el siguiente
				sigMesVerif = calcularMes(ultDigitoPlaca, 1);
			}
		}else if(numSemestre == 5){ // PRIMERA VERIFICACION
			if (ultMesVerif <= Calendar.JUNE){
				ultAnioVerif += 2;
				sigMesVerif =  calcularMes(ultDigitoPlaca, 1);
			}else{
				ultAnioVerif += 2;
				sigMesVerif =  calcularMes(ultDigitoPlaca, 2);
			}
		}else{
			ultAnioVerif = -1;
		}
		// The result is {year, zero-based month}. For example, semester 5 with last month 3
		// (April) in 2024 and digit '1' gives {2026, 3}.
		return new int[]{ultAnioVerif, sigMesVerif};
	}


	/**
	 * Returns a zero-based month for the plate's last digit. An unknown digit or semester gives 0,
	 * which is January.
	 */
	private static int calcularMes(char ultDigitoPlaca, int numSemestre){
		/*
		 * Calendario de verificacion. 1 significa primer semestre del año, 2 segundo semestre.
		 */
		int primeFebrero=1, primeMarzo=2, primeEnero=0, primeMayo=4, primeAbril=3;
		int segundeFebrero=7, segundeMarzo=8, segundeEnero=6, segundeMayo=10, segundeAbril=9;

		if(numSemestre == 1){	  // Primer semestre
			switch (ultDigitoPlaca) {
	            case '2':
	            case '1':
	                return primeAbril;
	            case '4':
	            case '3':
	                return primeMarzo;
	            case '6':
	            case '5':
	                return primeEnero;
	            case '8':
	            case '7':
	                return primeFebrero;
	            case '0':
	            case '9':
	                return primeMayo;
	            default :
					return 0;	//Esto nunca deberia ocurrir
	        }
		}else if(numSemestre == 2){ // Segundo semestre
			switch (ultDigitoPlaca) {
	            case '2':
	            case '1':
	                return segundeAbril;
	            case '4':
	            case '3':
	                return segundeMarzo;
	            case '6':
	            case '5':
	                return segundeEnero;
	            case '8':
	            case '7':
	                return segundeFebrero;
	            case '0':
	            case '9':
	                return segundeMayo;
	            default :
	            	return 0;	//Esto nunca deberia ocurrir
	        }
		}else{
				return 0;
		}
	}
	
}
