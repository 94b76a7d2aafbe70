package app.invoice2;

import android.view.View;

import compat.AlertDialogBuilder;
import compat.AlertParams;

public final class DeleteItemClickListener implements View.OnClickListener {

	//Object's this belongs to
	public final ItemEditFragment owner;
	
	public DeleteItemClickListener(ItemEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		// Asks for confirmation first. Only the positive button runs ConfirmActionClickListener
		// with code 3; the negative button gets DismissDialogClickListener with code 4.
		AlertDialogBuilder q = new AlertDialogBuilder(owner.activity);
		String title = owner.p(R.string.text_are_you_sure);
		AlertParams params = q.params;
		params.title = title;
		params.message = owner.p(R.string.text_cannot_undo);
		q.setPositiveButton(owner.p(R.string.text_are_you_sure), new ConfirmActionClickListener(3, owner));

		q.setNegativeButton(owner.p(R.string.action_no), new DismissDialogClickListener(4));
		q.create().show();
	
	}

}
