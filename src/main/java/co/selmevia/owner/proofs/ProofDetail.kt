/*
 * Renders a paper-styled summary card for one Proof and ends it with actions to open or share the
 * certificate link, or to close. ProofReceipt lays out a header, rows of vehicle and weight data,
 * a highlighted net weight, image and plate-check status lines, timestamps and a notice, then
 * hands off to ReceiptActions. ReceiptActions reads proof.shareUrl: when it is null it shows a
 * notice and only the close button, otherwise it adds buttons that fire ACTION_VIEW or ACTION_SEND
 * intents. Centered and ReceiptRow are the two text layouts reused throughout, and all colors come
 * from the ownerColors paper palette.
 */
package co.selmevia.owner.proofs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import co.selmevia.owner.api.Proof
import co.selmevia.owner.ownerColors
import co.selmevia.owner.tabular
import co.selmevia.owner.ui.asAmountKo

/**
 * 계근증명서 상세 — 종이 질감 화면.
 */
@Composable
fun ProofReceipt(
    proof: Proof,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The paper and ink colors are read once to serve as the surface color and default content
    // color; later calls read ownerColors directly.
    val paper = ownerColors.paper
    val ink = ownerColors.paperInk
    Surface(
        modifier = modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(6.dp),
        color = paper,
        contentColor = ink,
        border = BorderStroke(1.dp, ownerColors.paperEdge),
        shadowElevation = 8.dp,
    ) {
        // The padding is applied after verticalScroll, so it sits inside the scrolling area and
        // moves with the content.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp, vertical = 18.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Centered("계그니", ownerColors.paperInk, MaterialTheme.typography.titleMedium, bold = true)
            Centered("계 량 요 약", ownerColors.paperLabel, MaterialTheme.typography.labelMedium)
            Centered(
                "#${proof.seq}",
                ownerColors.paperLabel,
                tabular(MaterialTheme.typography.labelSmall),
            )

            HorizontalDivider(color = ownerColors.paperEdge)

            // The scale code is appended in parentheses only when it is not blank: code 03 gives
            // the house label followed by " (03)", and a blank code gives the house label alone.
            ReceiptRow("계근대", "${ProofLabels.houseKo(proof.scaleHouse)}${proof.scaleCode.takeIf { it.isNotBlank() }?.let { " ($it)" } ?: ""}")
            ReceiptRow("차량번호", proof.vehicle)
            ReceiptRow("구분", proof.direction)
            // The weights are only formatted here with asAmountKo and a kg suffix; none is
            // computed from the others.
            ReceiptRow("1차 계근", "${proof.first.asAmountKo()} kg")
            ReceiptRow("2차 계근", "${proof.second.asAmountKo()} kg")
            ReceiptRow("감량", "${proof.deduction.asAmountKo()} kg")

            HorizontalDivider(color = ownerColors.paperEdge)

            // 실중량 — 강조색으로 크게 표시.
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    "실중량",
                    color = ownerColors.paperAccent,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The weighted spacer pushes the net value to the right edge of the row.
                Spacer(Modifier.weight(1f))
                Text(
                    "${proof.net.asAmountKo()} kg",
                    color = ownerColors.paperAccent,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineSmall,
                )
            }

            // The single imageMissing flag picks both the message and its warn or ok color.
            Centered(
                if (proof.imageMissing) "※ 계량 이미지 일부 누락" else "✓ 계량 이미지 확인 완료",
                if (proof.imageMissing) ownerColors.paperWarn else ownerColors.paperOk,
                MaterialTheme.typography.bodySmall,
            )
            // paperLineKo returns a nullable line, and a warning row appears only when it is
            // non-null.
            PlateBadgeLabels.paperLineKo(proof.plateCheckKo)?.let { warn ->
                Centered(warn, ownerColors.paperWarn, MaterialTheme.typography.bodySmall)
            }

            // Both timestamps share one centered two-line text with tabular figures, so the digits
            // of the two lines align.
            Centered(
                "1차 ${ProofLabels.stampKo(proof.firstAt)}\n2차 ${ProofLabels.stampKo(proof.secondAt)}",
                ownerColors.paperFaint,
                tabular(MaterialTheme.typography.bodySmall),
            )

            Centered(
                "이 화면은 서버 기록의 요약입니다. 계량증명서는 계근대가 발행합니다.",
                ownerColors.paperFaint,
                MaterialTheme.typography.labelSmall,
            )

            ReceiptActions(proof = proof, onClose = onClose)
        }
    }
}

@Composable
private fun ReceiptActions(
    proof: Proof,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    val link = proof.shareUrl
    // 증명서 링크가 없으면 안내 문구만 보이고 열기/전달 버튼은 없다.
    if (link == null) {
        Text(
            "계근대가 발행한 계량증명서가 아직 등록되지 않았습니다.",
            color = ownerColors.paperFaint,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Because link is a local val, it is smart-cast to non-null inside this branch.
        if (link != null) {
            OutlinedButton(
                onClick = { openLink(context, link) },
                border = BorderStroke(1.dp, ownerColors.paperInk),
                colors = ButtonDefaults.outlinedButtonColors(contentColor = ownerColors.paperInk),
            ) { Text("받은 링크 열기") }
            TextButton(
                onClick = { shareLink(context, proof.seq, link) },
                colors = ButtonDefaults.textButtonColors(contentColor = ownerColors.paperAccent),
            ) { Text("전달") }
        }
        // When there is no link, this spacer leaves the close button alone at the right edge.
        Spacer(Modifier.weight(1f))
        TextButton(
            onClick = onClose,
            colors = ButtonDefaults.textButtonColors(contentColor = ownerColors.paperInk),
        ) { Text("닫기") }
    }
}

// 링크를 열 수 있는 앱이 없으면 Toast로 알린다.
private fun openLink(context: Context, url: String) {
    // Any exception from startActivity, such as no activity handling the URI, is caught by
    // runCatching and turned into the toast.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    runCatching { context.startActivity(intent) }
        .onFailure {
            Toast.makeText(context, "이 주소를 열 수 있는 앱이 없습니다.", Toast.LENGTH_LONG).show()
        }
}

private fun shareLink(context: Context, seq: Int, url: String) {
    // The intent sends plain text: seq 42 gives the subject "계량증명서 #42", and the body is the bare
    // URL.
    val intent = Intent(Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(Intent.EXTRA_SUBJECT, "계량증명서 #$seq")
        putExtra(Intent.EXTRA_TEXT, url)
    }
    // 공유 화면을 띄우지 못해도 조용히 넘어간다.
    runCatching { context.startActivity(Intent.createChooser(intent, "계량증명서 보내기")) }
}

/**
 * Fills the full width so that TextAlign.Center centers across the card; a null fontWeight keeps
 * the style's own weight.
 */
@Composable
private fun Centered(
    text: String,
    color: Color,
    style: TextStyle,
    bold: Boolean = false,
) {
    Text(
        text,
        modifier = Modifier.fillMaxWidth(),
        color = color,
        textAlign = TextAlign.Center,
        fontWeight = if (bold) FontWeight.Bold else null,
        style = style,
    )
}

/**
 * Places the label at the left and the value at the right; the 12dp start padding keeps a gap when
 * the value is long, and End alignment keeps wrapped value lines flush right.
 */
@Composable
private fun ReceiptRow(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth()) {
        Text(label, color = ownerColors.paperLabel, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.weight(1f))
        Text(
            value,
            color = ownerColors.paperInk,
            textAlign = TextAlign.End,
            style = tabular(MaterialTheme.typography.bodyMedium),
            modifier = Modifier.padding(start = 12.dp),
        )
    }
}
