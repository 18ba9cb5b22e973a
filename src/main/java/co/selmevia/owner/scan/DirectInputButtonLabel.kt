package co.selmevia.owner.scan

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** 스캐너 화면에서 직접 입력으로 돌아가는 버튼의 글자. */
internal val DirectInputButtonLabel: @Composable RowScope.() -> Unit = {
    Text("직접 입력으로 돌아가기")
}
