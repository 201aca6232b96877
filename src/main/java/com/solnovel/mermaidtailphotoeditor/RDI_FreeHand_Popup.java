/*
 * An instruction screen whose OK button opens the free-hand screen.
 */
package com.solnovel.mermaidtailphotoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Tells how to trace the outline, then opens the free-hand screen.
 */
public class RDI_FreeHand_Popup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rdi_activity_free_hand_popup);
        findViewById(R.id.img_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RDI_FreeHand_Popup.this, RDI_Free_hand.class));
                // Finished so back from the free-hand screen does not come back to these
                // instructions.
                finish();
            }
        });
    }
}
