/*
 * Plain mutable holder for a user's totals over a date range. Both dates default to the moment of
 * creation, counters and amounts to zero, and comission to 3.0.
 */
package com.lanvitix.jb_clube.classes;

import java.util.Calendar;

public class UserBalance {
	public Calendar FromDate;
	public Calendar ToDate;
	public int total_tickets;
	public float total_bet_amount;
	public float total_paid_amount;
	public float total_to_pay_amount;
	public float provision;
	public float comission;
	public float total_debt;

	public UserBalance() {
		FromDate = Calendar.getInstance();
		ToDate = Calendar.getInstance();
		total_tickets = 0;
		total_bet_amount = 0.0f;
		total_paid_amount = 0.0f;
		total_to_pay_amount = 0.0f;
		provision = 0.0f;
		comission = 3.0f;
		total_debt = 0.0f;
	}
}
