/*
 * Shows the accounts of the first card in a list as RecyclerView rows, starring the row whose host
 * account number matches that card's default account. The list reference passed in is kept, and
 * getAccounts reads it on every count and bind; an empty list gives zero rows. onBindViewHolder
 * saves the row view's context into the adapter before bind runs, because setDrawable needs that
 * context to load the star image.
 */
package ma.iam.xpi.wallet.ui.menu.solde.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;


import java.util.List;

import ma.iam.mtcash.R;
import ma.iam.xpi.wallet.lib.ExtensionsKt;
import ma.iam.xpi.wallet.model.XAccount;
import ma.iam.xpi.wallet.model.XCard;

public final class AccountsRecyclerAdapter
        extends RecyclerView.Adapter<AccountsRecyclerAdapter.ViewHolder> {
  /**
   * Set on each bind from the row view; it stays null until the first bind.
   */
  private Context context;

  private final List<XCard> mListWallets;

  /**
   * Only the first card's accounts are shown, and any other cards are ignored; an empty card list
   * gives a fresh empty list instead of failing on get(0).
   */
  private final List<XAccount> getAccounts() {
    if(this.mListWallets.isEmpty())
      return CollectionsKt.mutableListOf(new XAccount[0]);
    return (this.mListWallets.get(0)).getAccountsArray();
  }

  /**
   * Stores the resource id as the image's tag as well as showing it; throws if no row has been
   * bound yet, since context is still null then.
   */
  private final void setDrawable(View view, int drawable) {
    ImageView imageFavorite=(ImageView)view.findViewById(R.id.imageFavorite);
    Intrinsics.checkExpressionValueIsNotNull(imageFavorite, "view.imageFavorite");
    imageFavorite.setTag(Integer.valueOf(drawable));
    imageFavorite=(ImageView)view.findViewById(R.id.imageFavorite);
    Context ctx=this.context;
    if(ctx == null) {
      Intrinsics.throwUninitializedPropertyAccessException("context");
      throw null;
    }
    imageFavorite.setImageDrawable(ctx.getResources().getDrawable(drawable));
  }

  public int getItemCount() {
    return getAccounts().size();
  }

  /**
   * Refreshes the saved context on every bind; a row view with no context throws before bind runs.
   */
  public void onBindViewHolder(ViewHolder holder, int position) {
    Intrinsics.checkParameterIsNotNull(holder, "holder");
    View itemView=holder.itemView;
    Context context=null;
    if(itemView != null)
      context = itemView.getContext();
    if(context == null) {
      Intrinsics.throwNpe();
      throw null;
    }
    this.context = context;
    holder.bind(getAccounts().get(position));
  }

  public AccountsRecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Intrinsics.checkParameterIsNotNull(parent, "parent");
    // Not attached to the parent here, because RecyclerView adds the row itself.
    View view=ExtensionsKt.inflate(parent, R.layout.custom_account, false);
    return new ViewHolder(view);
  }

  public AccountsRecyclerAdapter(List<XCard> listWallets) {
    Intrinsics.checkParameterIsNotNull(listWallets, "listWallets");
    mListWallets=listWallets;
  }

  public final class ViewHolder extends RecyclerView.ViewHolder {
    private final View mView;

    public ViewHolder(View view) {
      super(view);
      Intrinsics.checkParameterIsNotNull(view, "view");
      this.mView = view;
    }

    /**
     * Fills the three text views, then picks the star by comparing host account numbers with the
     * first card's default account.
     */
    public final void bind(XAccount account) {
      Intrinsics.checkParameterIsNotNull(account, "account");
      TextView textAccountName=(TextView)this.mView.findViewById(R.id.textAccountName);
      Intrinsics.checkExpressionValueIsNotNull(textAccountName, "mView.textAccountName");
      textAccountName.setText(account.getHostAccountNumber());
      TextView textAccountDesc=(TextView)this.mView.findViewById(R.id.textAccountDesc);
      Intrinsics.checkExpressionValueIsNotNull(textAccountDesc, "mView.textAccountDesc");
      textAccountDesc.setText(account.getAccountDesc());
      TextView textAmountWallet=(TextView)this.mView.findViewById(R.id.textAmountWallet);
      Intrinsics.checkExpressionValueIsNotNull(textAmountWallet, "mView.textAmountWallet");
      textAmountWallet.setText(account.getBalance());
      String cptSlt=account.getHostAccountNumber();
      // The first card always exists here: bind is only reached when getAccounts is non-empty,
      // which needs a non-empty card list.
      XAccount defaultAccount=((XCard) mListWallets.get(0)).getDefaultAccount();
      // With no default account the comparison is against null, so the star is on only if this
      // account's host number is also null; for example, host "A1" with default "A1" gives the on
      // star.
      if(Intrinsics.areEqual((Object) cptSlt, defaultAccount != null ? (Object) defaultAccount.getHostAccountNumber() : (Object) null))
        AccountsRecyclerAdapter.this.setDrawable(this.mView, android.R.drawable.btn_star_big_on);
      else
        AccountsRecyclerAdapter.this.setDrawable(this.mView, android.R.drawable.btn_star_big_off);
    }
  }
}
