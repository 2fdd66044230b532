package evmetix.verifica.V4.models;

/**
 * Oferta de una aseguradora para la cotización pedida. Los montos de daños a terceros y gastos
 * médicos llegan como texto de un entero; los demás montos y deducibles se muestran tal cual.
 */
public class VerificaCotizador {

    /**
     * Gson in VerificaCotizadorDAO fills these by field name. A renamed field no longer matches
     * its JSON key and stays null.
     */
    public String aseguradora;
    /**
     * This is the only numeric field. A missing key leaves it at 0.0, while a missing text field
     * stays null.
     */
    public double costo_total;
    public String danos_materiales_monto;
    public String danos_materiales_deducible;
    public String robo_total_monto;
    public String robo_total_deducible;
    public String danos_terceros_monto;
    public String danos_terceros_deducible;
    public String gastos_medicos_monto;
    public String gastos_medicos_deducible;
    public String emision_URL;

    public String getAseguradora() {
        return aseguradora;
    }

    public double getCosto_total() {
        return costo_total;
    }

    public String getDanos_materiales_monto() {
        return danos_materiales_monto;
    }

    public String getDanos_materiales_deducible() {
        return danos_materiales_deducible;
    }

    public String getRobo_total_monto() {
        return robo_total_monto;
    }

    public String getRobo_total_deducible() {
        return robo_total_deducible;
    }

    public String getDanos_terceros_monto() {
        return danos_terceros_monto;
    }

    public String getDanos_terceros_deducible() {
        return danos_terceros_deducible;
    }

    public String getGastos_medicos_monto() {
        return gastos_medicos_monto;
    }

    public String getGastos_medicos_deducible() {
        return gastos_medicos_deducible;
    }

    public String getEmision_URL() {
        return emision_URL;
    }
}
