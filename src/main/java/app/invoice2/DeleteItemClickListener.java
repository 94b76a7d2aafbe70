package app.invoice2;

import app.invoice.ui.DialogCancelOrDismissListener;

import com.tordetia.Invoicecreator.R;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DeleteItemClickListener implements View.OnClickListener {

	//Object's this belongs to
	public final ItemEditFragment owner;
	
	public DeleteItemClickListener(ItemEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {

		// Asks for confirmation first. Only the positive button runs ConfirmActionClickListener
		// with code 3; the negative button gets DialogCancelOrDismissListener with code 4.
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);
		builder.setTitle(owner.getString(R.string.text_are_you_sure));
		builder.setMessage(owner.getString(R.string.text_cannot_undo));
		builder.setPositiveButton(owner.getString(R.string.delete), new ConfirmActionClickListener(3, owner));

		builder.setNegativeButton(owner.getString(R.string.action_no), new DialogCancelOrDismissListener(4));
		builder.create().show();
	
	}

}
