package app.invoice2;

import android.view.View;

public final class CancelItemClickListener implements View.OnClickListener {

	//Object's this belongs to
	public final ItemEditFragment owner;
	
	public CancelItemClickListener(ItemEditFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		// Set before the back press so onBackPressed skips saving the form.
		owner.discardChanges = true;
		owner.activity.onBackPressed();
	}

}
