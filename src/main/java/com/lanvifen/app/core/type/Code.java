/*
 * Holds integer result codes as public constants: zero for success and values from 520 to 599 for
 * failures reported by the server, such as balance, tariff, service, password and session errors.
 * FormatUtils.getErrorString maps most of these numbers to string resources and falls back to the
 * 599 message for any code it lacks.
 */
package com.lanvifen.app.core.type;

public class Code {
    /**
     * Zero is the only success value; every other constant here is a nonzero error or notice code.
     */
    public static final int SUCCESS = 0;
    public static final int ERR_USER_INFO = 520;
    public static final int ERR_REQUES_PASS = 521;
    public static final int ERR_REQUES_AUTH = 522;
    public static final int ERR_SUBS_NOT_FOUND = 523;
    public static final int ERR_TRPL_RETRIEVE = 524;
    public static final int ERR_SERV_RETRIEVE = 525;
    public static final int ERR_MONEY_BALANCE = 526;
    public static final int ERR_ACCUM_BALANCE = 527;
    public static final int ERR_DSCNT_BALANCE = 528;
    public static final int ERR_CHNG_TARIFF = 529;
    public static final int ERR_ADD_SERVICE = 530;
    public static final int ERR_REM_SERVICE = 531;
    public static final int ERR_TRPL_DETAIL = 533;
    public static final int ERR_DETALISATION = 534;
    public static final int ERR_TRPL_RECONNECT = 535;
    public static final int ERR_NOT_ENOUGH_MONEY = 536;
    public static final int ERR_TRPL_RECONN_UNAVLBL = 537;
    public static final int ERR_OFFER_LOAD = 538;
    public static final int ERR_SERV_ALREADY_ENABLED = 539;
    public static final int ERR_CHECK_PAYBACK = 540;
    public static final int ERR_CHNG_TRPL_WITH_PAYBACK = 541;
    public static final int ERR_TOO_SIMPLE_PWD = 542;
    public static final int ERR_PAYBACK_NOT_AVAILABLE = 543;
    public static final int MSG_REFRESH_CLIENT = 596;
    public static final int ERR_ACC_BLOCKED = 597;
    public static final int ERR_SESSION_NOT_EXST = 598;
    public static final int ERR_UNEXPECTED = 599;
}
