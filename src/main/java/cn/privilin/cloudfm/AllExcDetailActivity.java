/*
 * Shows a name, a time and some content, read from the launching intent's extras under "name",
 * "time" and "content", in the excinfo layout.
 */
package cn.privilin.cloudfm;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

public class AllExcDetailActivity extends Activity
{

    /** Called when the activity is first created. */
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.excinfo );

        TextView cName = (TextView) findViewById( R.id.exc_name );
        TextView cTime = (TextView) findViewById( R.id.exc_time );
        EditText cContent = (EditText) findViewById( R.id.exc_content );

        Bundle bd = getIntent().getExtras();
        // Without extras the three fields keep the layout's initial text.
        if ( bd != null )
        {
            cName.setText( bd.getString( "name" ) );
            cTime.setText( bd.getString( "time" ) );
            cContent.setText( bd.getString( "content" ) ) ;
                    
        }
    }
}
