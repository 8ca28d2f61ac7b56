/*
 * One click handler shared by several UserCenterFragment views, dispatched by view id. When logged
 * in, btn_next shows a confirmation dialog with id 258; otherwise it opens LoginActivity. The two
 * hit areas open CinemasByUserActivity and MoviesByUserActivity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.calrevex.main.UserCenterFragment;
import com.calrevex.unicom.R;
import com.calrevex.usercenter.CinemasByUserActivity;
import com.calrevex.usercenter.MoviesByUserActivity;
import com.calrevex.wala.LoginActivity;

public class UserCenterClickListener implements View.OnClickListener{
			final UserCenterFragment fragment;
			
			public UserCenterClickListener (UserCenterFragment context) {
				this.fragment = context;
			}
			
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.btn_next:
					if (fragment.isLogin()) {
						UserCenterFragment.showFragmentDialog(fragment, 258, "提示", "确认要退出吗?");
					} else {
						Intent intent = new Intent(fragment, LoginActivity.class);
						fragment.startActivity(intent);
					}
					break;
				case R.id.usercenter_cinema_hit:
					fragment.startActivity(new Intent(fragment, CinemasByUserActivity.class));
					break;
				case R.id.usercenter_movie_hit:
					fragment.startActivity(new Intent(fragment,MoviesByUserActivity.class));
					break;
				// Clicks from views with other ids are ignored.
				default:
					break;
				}
			}
		};
