/*
 * Base for a radio-button AlertDialog whose items come from subclasses. show collects getItemCount
 * labels by index and preselects the given index. On a tap it records the index, dismisses the
 * dialog and reports the choice through onItemChosen.
 */
package app.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 単一選択ダイアログ
 */
public abstract class SingleChoiceDialog {

    /**
     * Updated on each tap, so after onItemChosen it holds the last chosen index.
     */
    public int selectedIndex;
    public Context context;

    /**
     * 項目カウントを返す。
     *
     * @return 項目カウント(0以上が有効)
     */
    public abstract int getItemCount();

    /**
     * 指定インデックスの項目ラベルを返す。
     *
     * @param index 項目インデックス
     * @return 項目ラベル
     */
    public abstract String getItemLabel(int index);

    /**
     * 項目が選択された時の処理を行う。
     * @param index 選択された項目
     */
    public abstract void onItemChosen(int index);


    /**
     * ラジオボタン形式のダイアログ表示を行う。
     *
     * @param context コンテキスト
     * @param title タイトル
     * @param selectedIndex 選択ラジオボタンの項目インデックス
     */
    public void show(Context context, String title, int selectedIndex) {
        this.selectedIndex = selectedIndex;
        this.context = context;

        int itemCount = getItemCount();
        String[] items = new String[itemCount];
        for (int i = 0; i < itemCount; i++) {
            items[i] = getItemLabel(i);
        }
        new AlertDialog.Builder(this.context)
                .setTitle(title)
                .setSingleChoiceItems(items, this.selectedIndex, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SingleChoiceDialog.this.selectedIndex = which;
                        // The dialog is dismissed before onItemChosen runs.
                        dialog.dismiss();
                        onItemChosen(which);
                    }
                })
                .show();
    }
}
