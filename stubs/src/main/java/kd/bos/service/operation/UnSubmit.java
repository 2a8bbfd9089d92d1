package kd.bos.service.operation;

/** Stand-in for the platform's unsubmit operation service (the bill goes back to billstatus A). */
public class UnSubmit extends BillOperationService {
}
