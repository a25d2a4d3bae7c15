/*
 * Declares the printer subsystem, reached through IGEDI.getPRNTR(). Each drawing call takes a
 * configuration record plus the content: DrawStringExt takes a GEDI_PRNTR_st_StringConfig with an
 * Android Paint, DrawPictureExt takes a GEDI_PRNTR_st_PictureConfig with a Bitmap, and DrawBarCode
 * takes a GEDI_PRNTR_st_BarCodeConfig with its data as a String. Per the method comments, Init
 * prepares the printer and default font, and Output feeds and cuts the paper. Status reports the
 * printer state as a GEDI_PRNTR_e_Status.
 */
package br.com.alvonia.gedi.interfaces;

import android.graphics.Bitmap;

import br.com.alvonia.gedi.enums.GEDI_PRNTR_e_Status;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_BarCodeConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_PictureConfig;
import br.com.alvonia.gedi.structs.GEDI_PRNTR_st_StringConfig;

/**
 * Per its comment, GetPaperUsage returns a line count kept since the last ResetPaperUsage.
 * Resetting before a job and reading afterwards therefore gives that job's lines. DrawBlankLine
 * advances the paper by the given number of lines.
 */
public interface IPRNTR {
    /**
     * Inicializar impressora e tamanho de fonte padrão.
     *
     * @throws GediException Uma exceção GEDI
     */
    void Init() throws GediException;

    /**
     * Estado da impressora.
     *
     * @return Isso state.
     * @throws GediException Uma exceção GEDI
     */
    GEDI_PRNTR_e_Status Status() throws GediException;

    /**
     * Obtenha o número de linhas, compreendendo a última impressão status.
     *
     * @return Número de linha.
     * @throws GediException Uma exceção GEDI
     */
    int GetPaperUsage() throws GediException;

    /**
     * Defina o número de linhas, as contagens de uso de papel desde a última redefinição.
     *
     * @throws GediException Uma exceção GEDI
     */
    void ResetPaperUsage() throws GediException;

    /**
     * Corte o papel (feed full).
     *
     * @throws GediException Uma exceção GEDI
     */
    void Output() throws GediException;

    /**
     * Exibir o código de barras.
     *
     * @param polBarCodeConfig Código de barras desejado configuração.
     * @param szBarCodeData    Dados.
     * @throws GediException Uma exceção GEDI
     */
    void DrawBarCode(GEDI_PRNTR_st_BarCodeConfig polBarCodeConfig,
                     String szBarCodeData) throws GediException;

    /**
     * Coloque uma linha em branco, nas linhas uiStepLines.
     *
     * @param uiStepLines Número de linhas a mover o papel.
     * @throws GediException Uma exceção GEDI
     */
    void DrawBlankLine(int uiStepLines) throws GediException;

    /**
     * Exiba a imagem bmp
     *
     * @param pthPrinterPictureConfig Mapa de bits específico |
     * @param polBitmapData           Renderização Configuração.
     * @throws GediException Uma exceção GEDI
     */
    void DrawPictureExt(GEDI_PRNTR_st_PictureConfig pthPrinterPictureConfig,
                        Bitmap polBitmapData) throws GediException;

    /**
     * Imprima uma string com as configurações de exibição e imagmem especificadas.
     *
     * @param pthPrinterStringConfig Configuração.
     * @param szDataInput            String impressa.
     * @throws GediException Uma exceção GEDI
     */
    void DrawStringExt(GEDI_PRNTR_st_StringConfig pthPrinterStringConfig,
                       String szDataInput) throws GediException;
}
