/*
 * Configures a PIN capture passed to IKMS.CapturePINBlock: minimum and maximum PIN length, whether
 * an empty PIN is allowed, whether input clears after each key, whether the session ends by
 * itself, event and global timeouts in milliseconds, and a callback object. It also has an
 * acClearPIN string field that neither constructor sets.
 */
package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;

public class GEDI_KMS_st_Control {
    /**
     * Hooks the capture code can call during user activity: testCancel returns a boolean asking
     * whether to cancel, and onKeyPress receives each pressed key as a GEDI_KBD_e_Key.
     */
    public interface Callbacks {
        boolean testCancel();

        void onKeyPress(GEDI_KBD_e_Key ekeyPressed);
    }

    ;

    /* Propriedades: */

    /**
     * PIN em claro.
     */
    public String acClearPIN;

    /**
     * Estrutura de versão.
     */
    public byte bVersion;

    /**
     * Comprimento mínimo do PIN permitido (0 = captura livre)
     */
    public int uiMinPINLen;

    /**
     * Comprimento máximo do PIN permitido (Host Interface: inferior a 32 apenas!)
     */
    public int uiMaxPINLen;

    /**
     * Block == 0 oBlock nullable PIN, != 0 para permitir
     */
    public boolean boNullPIN;

    /**
     * Block = 0 para limpar a entrada do teclado depois de cada tecla.
     */
    public boolean boClearSingle;

    /**
     * Block = 0 para não encerrar a sessão automaticamente depois da uiMinPINLen + 1 chave
     */
    public boolean boAutoEnd;

    /**
     * Timeout de entrada do usuário (sem atividade de tecla), em milissegundos
     */
    public int uiEventTimeout;

    /**
     * Timeout global do usuário, em milissegundos.
     */
    public int uiGlobalTimeout;

    /**
     * Callbacks personalizados que serão chamadas a cada atividade de usuário.
     */
    public Callbacks cb;

    /* Inicializadores: */

    public GEDI_KMS_st_Control() {
    }

    ;

    /**
     * Sets every field except acClearPIN, which stays null. The no-argument constructor leaves all
     * fields at Java defaults: zero lengths, false flags, zero timeouts and a null cb.
     */
    public GEDI_KMS_st_Control(byte bVersion,
                               int uiMinPINLen,
                               int uiMaxPINLen,
                               boolean boNullPIN,
                               boolean boClearSingle,
                               boolean boAutoEnd,
                               int uiEventTimeout,
                               int uiGlobalTimeout,
                               Callbacks cb) {
        this.bVersion = bVersion; // Estrutura de versão.
        this.uiMinPINLen = uiMinPINLen; // Comprimento mínimo do PIN (0 = captura livre).
        this.uiMaxPINLen = uiMaxPINLen; // Comprimento máximo do PIN permitido (inferior a 32 apenas!).
        this.boNullPIN = boNullPIN; // Bloco == 0 oBlock nullable PIN, != 0 para permitir.
        this.boClearSingle = boClearSingle; // Block = 0 para limpar a entrada do teclado depois de cada tecla.
        this.boAutoEnd = boAutoEnd; // Block = 0 para não encerrar a sessão automaticamente depois da uiMinPINLen + 1 chave.
        this.uiEventTimeout = uiEventTimeout; // Timeout de entrada do usuário (sem atividade de tecla), em milissegundos.
        this.uiGlobalTimeout = uiGlobalTimeout; // Timeout global do usuário, em milissegundos.
        this.cb = cb; // Callbacks personalizados que serão chamadas a cada atividade de usuário.
    }

    ;
}
